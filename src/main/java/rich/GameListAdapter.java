/*
 * Drives a `RecyclerView` of game sections from a `GameListSource`. Each node's type picks its row
 * kind: 1 is a section title, 2 a game cell, 3 a feed ad, and any other value gets the title
 * layout. `setDataSource` fills the list, reorders it by recently played games when the source
 * allows, then splices ad nodes in with `refreshAds` before a full refresh. `scheduleSort` later
 * repeats the reorder on the main thread and animates it with `DiffUtil`. Game cells take their
 * report row, column and tab title from where they sit among the nodes.
 */
package rich;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.bean.PlayGameBean;
import com.cmcm.cmgame.gamedata.bean.GameClassifyNode;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 游戏首页以及列表使用的GameAdapter，依赖GameListSource数据源
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Nodes currently shown, ad nodes included. It starts as a synchronized list, but
     * `setDataSource` can replace it with the sorted list the source returns.
     */
    private static final String TAG = "gamesdk_gameAdapter";
    private List<GameClassifyNode> games = Collections.synchronizedList(new ArrayList<GameClassifyNode>());
    /**
     * Copy of the source's nodes, before sorting and without ads. `refreshAds` reads section
     * category ids from it, and `sortGameList` compares the new order against it.
     */
    private List<GameClassifyNode> allGames = new ArrayList<>();

    /**
     * -1 means "not set", and `TitleHolder.bindTitle` then keeps the layout's own colour and size.
     */
    private int textColor = -1;
    private float textSize = -1f;

    /**
     * Binds one game cell and reports its clicks and exposure. The report getters draw on `row`,
     * `column` and `tabTitle`, which `bindSectionIndex` sets right after `bindNode`.
     */
    class GameItemHolder extends BaseGameViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView onlineView;
        private ImageView tipsView;

        private String tabTitle = "";
        private int row = 0;
        private int column = 0;

        private boolean lastPlayed = false;

        GameItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.cmgame_sdk_gameIconIv);
            nameView = itemView.findViewById(R.id.cmgame_sdk_gameNameTv);
            onlineView = itemView.findViewById(R.id.cmgame_sdk_onlineNumTv);
            tipsView = itemView.findViewById(R.id.cmgame_sdk_tipsView);
        }

        /**
         * Stores the node's game info and last-played flag for the report calls, then hides the
         * tip until it is known to apply. Type 0 shows a placeholder icon with no click action;
         * other types with game info load the icon, name, online count and click handler. Exposure
         * is reported for every node that is not type 0.
         */
        void bindNode(@NonNull GameClassifyNode node) {
            gameInfo = node.getGameInfo();
            lastPlayed = node.isLastPlayed();

            tipsView.setVisibility(View.GONE);

            // Clearing the listener matters because holders are recycled, so an old game's click
            // action would otherwise stay on this cell.
            if (node.getType() == 0) {
                onlineView.setVisibility(View.GONE);
                iconView.setImageResource(R.drawable.cmgame_sdk_stay_tuned);
                itemView.setOnClickListener(null);
            } else {
                if (node.getGameInfo() != null) {
                    final GameInfo info = node.getGameInfo();
                    ImageLoader4.loadImage(iconView.getContext(), info.getIconUrl(),
                            iconView, R.drawable.cmgame_sdk_default_loading_game);
                    nameView.setText(info.getName());

                    // The shown count comes from a stored per-game value; if none is stored, a
                    // random default from `RandomUtil.nextInRange(10000, 20000)` is used.
                    // `RandomUtil.nextInt(50)` is added to it and the sum is stored back, so each
                    // bind of the same game starts from the last shown value. For example, a
                    // stored 15000 plus 20 shows 15020, and 15020 becomes the next base.
                    int defaultOnlineNum = DebugConfig.getOnlineCount(info.getGameId(),
                            RandomUtil.nextInRange(10000, 20000));
                    int currentOnlineNum = RandomUtil.nextInt(50);
                    defaultOnlineNum += currentOnlineNum;
                    DebugConfig.putOnlineCount(info.getGameId(), defaultOnlineNum);
                    onlineView.setText(String.format(
                            onlineView.getResources().getString(R.string.cmgame_sdk_format_online_num),
                            defaultOnlineNum));
                    onlineView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fast repeat click returns before anything happens. A game with an
                            // empty name is not launched but its click is still reported.
                            if (!TextUtils.isEmpty(info.getName())) {
                                if (ClickHandler.isFastClick()) {
                                    return;
                                }

                                GameReporter.SourceInfo sourceInfo = new GameReporter.SourceInfo("hp_list", tabTitle,
                                        getSdkVersion(), getRow(), getColumn());
                                ClickHandler.playGame(info, sourceInfo);
                            }
                            reportClick();
                        }
                    });
                    if (node.isLastPlayed()) {
                        tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip);
                        tipsView.setVisibility(View.VISIBLE);
                    }
                }
                // Posting defers the exposure report until after this bind call has returned.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        reportExposure();
                    }
                });
            }
        }

        /**
         * Used for payload updates: it only toggles the last-play tip and leaves the icon, text
         * and listener as they are.
         */
        void bindLastPlayed(@NonNull GameClassifyNode node) {
            tipsView.setVisibility(View.GONE);
            if (node.getGameInfo() != null && node.isLastPlayed()) {
                tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip);
                tipsView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A last-played game is reported as a plain game event; any other game is reported as a
         * game start with the tab title and rank tab 0. The click report always follows with the
         * "hp_list" source and the cell's row and column.
         */
        private void reportClick() {
            if (lastPlayed) {
                new GameMainEvent().reportGameEvent(
                        3,
                        gameInfo.getName(),
                        getRow(),
                        getColumn(),
                        GameMainEvent.joinList(gameInfo.getTypeTagList()));
            } else {
                new GameMainEvent().reportGameStart(
                        3,
                        gameInfo.getName(),
                        getRow(),
                        getColumn(),
                        GameMainEvent.joinList(gameInfo.getTypeTagList()),
                        getTabTitle(), getRankTabId(), 1
                );
            }

            GameReporter.getInstance().reportClick(gameInfo.getGameId(),
                    gameInfo.getTypeTagList(), "hp_list", getTabTitle(), getSdkVersion(),
                    getRow(), getColumn());
        }

        /**
         * Turns a 0-based index into 1-based row and column for a three-column grid, by stepping
         * down in threes. For example, index 7 gives row 3 and column 2; index 2 gives row 1 and
         * column 3.
         */
        void setIndex(int index) {
            int rowNumber = 1;
            while (index >= 3) {
                index -= 3;
                rowNumber += 1;
            }
            row = rowNumber;
            column = index + 1;
        }

        @Override
        public int getRow() {
            return row;
        }

        @Override
        public int getColumn() {
            return column;
        }

        @Override
        public String getTabTitle() {
            return tabTitle;
        }

        @Override
        public int getPackageType() {
            return 1;
        }

        @Override
        public String getSdkVersion() {
            return "v2";
        }

        @Override
        public int getRankTabId() {
            return 0;
        }

        @Override
        public int getDisplayType() {
            // 1 marks a last-played game, 2 any other.
            return lastPlayed ? 1 : 2;
        }

        @Override
        public int getPageType() {
            return 3;
        }

        @Override
        public boolean isRankTabEnabled() {
            return true;
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.cmgame_sdk_tvTitle);
        }

        /**
         * A size of -1f or a colour of -1 keeps the layout's value. The size is set on the text
         * view's `Paint`, which takes it in pixels.
         */
        void bindTitle(@NonNull GameClassifyNode node, float sp, int color) {
            if (sp != -1f) {
                titleView.getPaint().setTextSize(sp);
            }
            if (color != -1) {
                titleView.setTextColor(color);
            }
            titleView.setText(node.getTitle());
        }
    }

    /**
     * Must be set through `setDataSource` before `scheduleSort` runs, because `sortGameList`
     * dereferences it.
     */
    private GameListSource dataSource = null;

    /**
     * Copies the source's nodes into both lists, then, for a sortable source with a non-empty
     * recently played list, tries a sorted source. Ads are spliced into whichever list ends up in
     * `games`, and `notifyDataSetChanged` redraws everything.
     */
    public void setDataSource(GameListSource dataSource) {
        this.dataSource = dataSource;
        games.clear();
        games.addAll(dataSource.getNodes());
        allGames.clear();
        allGames.addAll(games);
        if (dataSource.isSortable()) {
            List<PlayGameBean> newLastPlayList = LastPlayedGames.getLastPlayedGames();
            if (newLastPlayList.size() > 0) {
                GameListSource newDataSource = this.dataSource.createSortedSource();
                if (newDataSource != null) {
                    List<GameClassifyNode> categoryTabBeans = newDataSource.sortByLastPlayed(newLastPlayList);
                    // A null or empty sorted list keeps the unsorted games.
                    if (categoryTabBeans != null && categoryTabBeans.size() != 0) {
                        // `games` now refers to the sorted list itself, and `refreshAds` below
                        // adds ad nodes to that list in place. `allGames` keeps the unsorted copy.
                        this.games = categoryTabBeans;
                        this.dataSource = newDataSource;
                    }
                }
            }
        }
        refreshAds(games);
        notifyDataSetChanged();
    }

    /**
     * Inserts type-3 ad nodes into `list` in place and records how many it inserted. It first
     * needs the list-ad switch on and at least one feed id set. Ads go after the hot and timely
     * sections only when one of those two comes first among the three known sections. Ads also go
     * into the "more" section every N rows when that feed is on.
     */
    private void refreshAds(List<GameClassifyNode> list) {

        boolean gameListAdSwitch = ConfigManager.getValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            Logger.debug(TAG, "refreshGameListAd gameListAdSwitch is false");
            return;
        }

        if(TextUtils.isEmpty(AdConfig2.getTimelyFeedId()) && TextUtils.isEmpty(AdConfig2.getHotFeedId())){
            Logger.debug(TAG, "refreshGameListAd gameListFeedId all is empty");
            return;
        }

        Map<String, String> categoryIdMap = new HashMap<>();

        // Maps each of the three known section titles to the category id of its first title node
        // (type 1) in `allGames`. A later title with the same text does not overwrite it.
        for (GameClassifyNode game : allGames) {
            if (game.getType() == 1
                    && "热门推荐".equals(game.getTitle())) {
                if (TextUtils.isEmpty(categoryIdMap.get("热门推荐"))) {
                    categoryIdMap.put("热门推荐", game.getCategoryId());
                }
            } else if (game.getType() == 1
                    && "最近上新".equals(game.getTitle())) {
                if (TextUtils.isEmpty(categoryIdMap.get("最近上新"))) {
                    categoryIdMap.put("最近上新", game.getCategoryId());
                }
            } else if (game.getType() == 1
                    && "更多好玩".equals(game.getTitle())) {
                if (TextUtils.isEmpty(categoryIdMap.get("更多好玩"))) {
                    categoryIdMap.put("更多好玩", game.getCategoryId());
                }
            }
        }

        String timelyType = "最近上新";
        String hotType = "热门推荐";
        String moreGame = "更多好玩";
        String timelyCategoryId = categoryIdMap.get(timelyType);
        String hotCategoryId = categoryIdMap.get(hotType);
        String moreGameCategoryId = categoryIdMap.get(moreGame);
        int timelyCount = 0;
        int hotCount = 0;
        int moreGameCount = 0;
        String firstTabTitle = "";
        String secondTabTitle = "";

        // Counts nodes per section by category id; a section's title node carries that id, so it
        // is counted as well. `firstTabTitle` is the first section met, and `secondTabTitle` the
        // next different one. `TextUtils.equals` treats two nulls as equal, so if a title is
        // missing from the map, nodes with a null category id land in that branch.
        for (GameClassifyNode node : list) {
            if (TextUtils.equals(hotCategoryId, node.getCategoryId())) {
                hotCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = hotType;
                } else {
                    if (!hotType.equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                        secondTabTitle = hotType;
                    }
                }
                continue;
            } else if (TextUtils.equals(timelyCategoryId, node.getCategoryId())) {
                timelyCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = timelyType;
                } else {
                    if (!timelyType.equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                        secondTabTitle = timelyType;
                    }
                }
                continue;
            } else if (TextUtils.equals(moreGameCategoryId, node.getCategoryId())) {
                moreGameCount++;
                if (TextUtils.isEmpty(firstTabTitle)) {
                    firstTabTitle = moreGame;
                } else {
                    if (!moreGame.equals(firstTabTitle) && TextUtils.isEmpty(secondTabTitle)) {
                        secondTabTitle = moreGame;
                    }
                }
                continue;
            }
        }

        // If the first section is neither hot nor timely, no ads are inserted and
        // `AdReporter.setAdCount` is not reached.
        if(hotType.equals(firstTabTitle) || timelyType.equals(firstTabTitle)){

        } else {
            Logger.debug(TAG, "refreshGameListAd firstTabTitle: " + firstTabTitle);
            return;
        }

        boolean hotFeedSwitch = AdConfig2.isHotFeedEnabled();
        boolean timelyFeedSwitch = AdConfig2.isTimelyFeedEnabled();

        int hotGameListAdIndex = 0;
        int newGameListAdIndex = 0;

        // Each ad index is the position just past its section's nodes. When the hot section
        // follows timely, its index adds 1 for the timely ad already inserted ahead of it. For
        // example, timely 4 and hot 7 with both feeds on gives a timely ad at 4 and a hot ad at 4
        // + 7 + 1 = 12. An index left at 0 means no ad for that section.
        if(timelyType.equals(firstTabTitle)){
            if(timelyFeedSwitch){
                if(timelyCount > 0){
                    newGameListAdIndex = timelyCount;
                }
            }
            if(hotType.equals(secondTabTitle)){
                if(hotFeedSwitch){
                    if(hotCount > 0){
                        hotGameListAdIndex = timelyCount + hotCount;
                        if(timelyFeedSwitch){
                            hotGameListAdIndex++;
                        }
                    }
                }
            }
        } else {
            if(hotFeedSwitch){
                if(hotCount > 0){
                    hotGameListAdIndex = hotCount;
                }
            }
            if(timelyType.equals(secondTabTitle)){
                if(timelyFeedSwitch){
                    newGameListAdIndex = hotCount + timelyCount;
                    if(hotFeedSwitch){
                        newGameListAdIndex++;
                    }
                }
            }
        }
        // Inserting the smaller index first keeps the larger one valid, since it was already
        // computed with the earlier ad counted in.
        int firstAdIndex = hotGameListAdIndex < newGameListAdIndex ? hotGameListAdIndex : newGameListAdIndex;
        int secondAdIndex = hotGameListAdIndex > newGameListAdIndex ? hotGameListAdIndex : newGameListAdIndex;

        Logger.debug(TAG, "refreshGameListAd firstTabTitle: " + firstTabTitle
                + " hotGameListAdIndex: " + hotGameListAdIndex
                + " newGameListAdIndex: " + newGameListAdIndex
                + " moreGameCount: " + moreGameCount);

        int sumAdCount = 0;

        // An index at or beyond the list size appends the ad, so a section ending the list still
        // gets its ad.
        if(firstAdIndex > 0){
            sumAdCount++;
            GameClassifyNode node = new GameClassifyNode();
            node.setType(3);
            node.setUuid(UUID.randomUUID().toString());
            if(firstAdIndex < list.size()){
                list.add(firstAdIndex, node);
            } else {
                list.add(node);
            }
        }

        // Skipped when both indexes are equal, which only happens when both are 0, so no position
        // gets a second ad.
        if(secondAdIndex > 0 && secondAdIndex != firstAdIndex){
            sumAdCount++;
            GameClassifyNode node = new GameClassifyNode();
            node.setType(3);
            node.setUuid(UUID.randomUUID().toString());
            if(secondAdIndex < list.size()){
                list.add(secondAdIndex, node);
            } else {
                list.add(node);
            }
        }

        boolean moreGameListAdSwitch = AdConfig2.isMoreGameFeedEnabled();

        if(moreGameListAdSwitch){
            int moreGameAdInterval = ConfigManager.getValue("", "more_game_list_ad_internal", 0, int.class);
            // A configured interval of 0 falls back to `AdConfig2.getMoreGameAdInterval()`; a
            // negative value is kept and leads to no "more" ads.
            if (moreGameAdInterval == 0) {
                Logger.debug(TAG, "refreshGameListAd net moreGameAdInterval is 0");
                moreGameAdInterval = AdConfig2.getMoreGameAdInterval();
            }

            if(moreGameAdInterval > 0 && moreGameCount > 0){
                // Subtracting 1 removes the section's title node, then the games are rounded up to
                // rows of three. For example, `moreGameCount` 8 means 7 games, so 7 % 3 > 0 and
                // the result is 7 / 3 + 1 = 3 rows.
                int moreGameRowCount = (moreGameCount - 1) % 3 > 0
                        ? (moreGameCount - 1) / 3 + 1 : (moreGameCount - 1) / 3;
                // Start of the "more" section: the hot and timely node counts plus each ad already
                // inserted.
                int baseIndex = 0;
                if(hotCount > 0){
                    baseIndex += hotCount;
                }
                if(timelyCount > 0){
                    baseIndex += timelyCount;
                }
                if(firstAdIndex > 0){
                    baseIndex++;
                }
                if(secondAdIndex > 0 && secondAdIndex != firstAdIndex){
                    baseIndex++;
                }
                // Whole intervals only; with 4 rows and an interval of 3, one ad is inserted.
                int maxRowCount = moreGameRowCount / moreGameAdInterval;
                for(int i = 0; i < maxRowCount; i++){
                    // Skips the section title (+1) and `interval * 3` cells per ad, then adds `i`
                    // for the ads already inserted. For example, with base 12 and interval 2, the
                    // first ad lands at 19 and the second at 12 + 1 + 12 + 1 = 26.
                    int realMoreGameAdIndex = baseIndex + 1 + (i + 1) * moreGameAdInterval * 3 + i;

                    sumAdCount++;
                    GameClassifyNode node = new GameClassifyNode();
                    node.setType(3);
                    node.setUuid(UUID.randomUUID().toString());
                    if(realMoreGameAdIndex < list.size()){
                        list.add(realMoreGameAdIndex, node);
                    } else {
                        list.add(node);
                    }
                }
            }else {
                Logger.debug(TAG, "refreshGameListAd moreGameAdInterval: " + moreGameAdInterval
                        + " moreGameCount: " + moreGameCount);
            }

        }

        // Reached only past the first-section check, and counts the hot, timely and "more" ads
        // together.
        AdReporter.setAdCount(sumAdCount);
    }

    /**
     * True only when both lists are non-null, of equal size and hold the same uuid at every
     * position.
     */
    private boolean isSameOrder(List<GameClassifyNode> oldList, List<GameClassifyNode> newList) {
        if (oldList == null || newList == null) {
            return false;
        }

        if (oldList.size() != newList.size()) {
            return false;
        }

        for (int i = 0; i < oldList.size(); i++) {
            // An exception while reading an element is printed and that position counts as
            // matching.
            try {
                if (!TextUtils.equals(oldList.get(i).getUuid(),
                        newList.get(i).getUuid())) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The node's type doubles as the view type, which `onCreateViewHolder` maps to a layout.
        return games.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position,
                                 @NonNull List<Object> payloads) {

        // A non-empty payload on a game node only updates the last-play tip from the first
        // `Bundle`, where 1 under "key_show_last_play_game" means last played. The flag is written
        // back into the node. A non-empty payload on any other node type does nothing. An empty
        // payload list goes to `super`, which performs the full bind below.
        if (payloads.size() > 0) {
            GameClassifyNode node = games.get(position);
            if (node.getType() == 2) {
                GameItemHolder gameItemHolder = (GameItemHolder) holder;
                Bundle bundle = (Bundle) payloads.get(0);
                for (String key : bundle.keySet()) {
                    if ("key_show_last_play_game".equals(key)) {
                        int lastPlay = (int)
                                bundle.get("key_show_last_play_game");
                        node.setLastPlayed(lastPlay == 1);
                        gameItemHolder.bindLastPlayed(node);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        GameClassifyNode node = games.get(position);

        // Types without a case, including 0, are left unbound.
        switch (node.getType()) {
            case 1:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.bindTitle(games.get(position), textSize, textColor);
                break;
            case 3:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.loadAndShowAd(position);
                break;
            case 2:
                GameItemHolder gameItemHolder = (GameItemHolder) holder;
                gameItemHolder.bindNode(games.get(position));
                // Must follow `bindNode`, because the tab title and indexes it sets are read later
                // by the click and exposure reports.
                bindSectionIndex(gameItemHolder, node);
                break;
            default:
                break;

        }
    }

    /**
     * Walks `games` up to this node, matching by identity, and takes the tab title from the last
     * title node passed. The index counts every non-title node ahead of it, ad nodes and earlier
     * sections included. If the node is not found, the index equals the number of all non-title
     * nodes.
     */
    private void bindSectionIndex(GameItemHolder holder, GameClassifyNode node) {
        String tabTitle = "";
        int index = 0;
        for (GameClassifyNode classifyNode : games) {
            if (classifyNode.getType() == 1) {
                tabTitle = classifyNode.getTitle();
                continue;
            } else if (classifyNode == node) {
                break;
            }
            index++;
        }
        holder.setIndex(index);
        holder.tabTitle = tabTitle;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 2 inflates the game grid cell, 3 the feed ad item, and any other type the title layout.
        if (viewType == 2) {
            View gameView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cmgame_sdk_item_game_classify_grid, parent, false);
            return new GameItemHolder(gameView);
        } else if (viewType == 3) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cmgame_sdk_feed_ad_item, parent, false);
            return new AdViewHolder(adView);
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmgame_sdk_item_title_game_grid, parent, false);
        return new TitleHolder(itemView);
    }

    /**
     * 自动排序接口
     */
    public void scheduleSort() {
        // Runs the sort on the main thread 400 ms later, so the list mutation and
        // `dispatchUpdatesTo` happen on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sortGameList();
            }
        }, 400);
    }

    /**
     * 自动排序实现
     * 1. 获取排序后数据
     * 2. 比较排序后数据与当前数据是否一致，不一致则执行排序
     * 3. 排序使用DiffUtil
     */
    private void sortGameList() {

        Logger.info(TAG, "startSortGameList");
        List<PlayGameBean> lastPlayList = LastPlayedGames.getLastPlayedGames();
        // Nothing changes when there are no recently played games, when the source gives no sorted
        // source, or when the sorted list is null or empty.
        if (lastPlayList.size() > 0) {
            GameListSource newDataSource = dataSource.createSortedSource();
            if (newDataSource == null) {
                // no need sort
            } else {
                List<GameClassifyNode> newList = newDataSource.sortByLastPlayed(lastPlayList);
                if (newList == null || newList.isEmpty()) {
                    // no games
                } else {
                    // The new order is checked against the unsorted, ad-free `allGames` before any
                    // ads are added to `newList`.
                    if (isSameOrder(newList, this.allGames)) {
                        return;
                    }
                    // The ad count is reset because `refreshAds` sets it afresh for the new list.
                    AdReporter.reset();
                    refreshAds(newList);
                    // The diff is computed while `games` still holds the old rows and after ads
                    // are in `newList`, so both sides of the diff contain their ad nodes. Clearing
                    // `games` first would leave the diff with nothing to compare against.
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                            new GameListDiffCallback(games, newList),
                            true);
                    this.games.clear();
                    this.games.addAll(newList);
                    this.allGames.clear();
                    // `allGames` takes the new source's nodes, so the next comparison and category
                    // lookup use the sorted source.
                    this.allGames.addAll(newDataSource.getNodes());
                    this.dataSource = newDataSource;

                    result.dispatchUpdatesTo(this);

                }

            }
        } else {
            // no data
        }
    }

    /**
     * Only rows bound afterwards pick up a new colour or size, since neither setter triggers a
     * refresh.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float sp) {
        textSize = sp;
    }
}
