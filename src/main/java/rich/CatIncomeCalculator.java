/*
 * Computes the game's prices and incomes from a cat's level. Upgrade cost is a base value times
 * 1.07 (level 1) or 1.175 (other levels), raised to how many times that level was bought with
 * gold; GameDataManager supplies that count. Income per hired cat is 25·2^(level−1) divided by
 * four, summed over the manager's slots. Fees, rewards and the suggested purchase level are
 * derived from getUpgradeCost, and levels above 37 are treated as 37.
 */
package rich;

import android.util.Log;

import com.quatatec.myapplication.game.gamedata.CatInfoBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Cat Income Calculator
 *
 * This class provides static utility methods to compute:
 * - Cat upgrade costs (exponential scaling)
 * - Cat base income at given level
 * - Total income from all hired cats
 * - Reward and fee formulas derived from upgrade costs
 *
 * NOTE: Uses BigDecimal for cost growth.
 */
public class CatIncomeCalculator {

    private static boolean doubleIncome;
    private static int cachedLevel;
    private static DecimalFormat integerFormat = new DecimalFormat("#0");

    // ----------------------------------------
    // Upgrade Cost Logic
    // ----------------------------------------

    public static double getUpgradeCost(int catLevel) {
        if (catLevel > 37) catLevel = 37;

        // If the BigDecimal math or the parsing throws, the cost stays at Double.MAX_VALUE, so a
        // failed calculation yields a price no balance can meet.
        double result = Double.MAX_VALUE;
        try {
            int buyTimes = getBuyTimes(catLevel);
            BigDecimal base = new BigDecimal(catLevel == 1 ? 1.07 : 1.175);
            BigDecimal power = base.pow(buyTimes);

            BigDecimal baseValue = new BigDecimal(getBaseValue(catLevel));
            // The "#0" format rounds to a whole number before parsing back; e.g. level 2 bought 3
            // times gives 2550 × 1.175³ ≈ 4136.7, stored as 4137.
            result = Double.parseDouble(integerFormat.format(power.multiply(baseValue)));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static int getBuyTimes(int level) {
        return GameDataManager.getInstance().getGoldBuyTimes(level);
    }

    private static double getBaseValue(int level) {
        if (level == 1) return 100;
        if (level == 2) return 2550;
        // Each level past 2 scales level 2's 2550 by 2.66 per step and rounds, e.g. level 3 gives
        // 6783 and level 4 gives round(18042.78) = 18043.
        return Math.round(getBaseValue(2) * Math.pow(2.66, level - 2));
    }

    // ----------------------------------------
    // Income Calculation
    // ----------------------------------------

    public static double getTotalIncome() {
        double total = 0;
        for (int i = 0; i < GameDataManager.getInstance().cats.length; i++) {
            CatInfoBean cat = GameDataManager.getInstance().cats[i];
            if (cat == null) {
                Log.e("TAG", "猫信息为空:" + i);
            } else if (cat.isHasCar()) {
                total += getCatIncome(cat.getCarLevel());
            }
        }
        return total * (doubleIncome ? 2 : 1);
    }

    private static double getCatIncome(int catLevel) {
        if (catLevel > 37) catLevel = 37;
        if (catLevel <= 37) {
            double baseIncome = getBaseIncome(catLevel);
            int divisor = getIncomeDivisor(catLevel);
            // E.g. level 3: base 25·2² = 100, divided by 4 gives 25 per cat; level 1 gives
            // round(6.25) = 6.
            return Math.round(baseIncome / divisor);
        }
        return 0;
    }

    public static double getBaseIncome(int level) {
        if (level > 37) level = 37;
        if (level <= 37) {
            return Math.round((Math.pow(2, level - 1)) * 25);
        }
        return 0;
    }

    // ----------------------------------------
    // Level Requirement
    // ----------------------------------------

    public static int getLevelRequirement(int catLevel) {
        if (catLevel > 37) catLevel = 37;
        // The candidate starts four levels below the requested one (levels 1–5 map to 1) and may
        // step down at most three more, never below 1; e.g. a request for 10 starts at 6 with a
        // floor of 3.
        int effectiveLevel = getEffectiveLevel(catLevel);
        int min = Math.max(effectiveLevel - 3, 1);
        return findBestLevel(effectiveLevel, min);
    }

    /**
     * Walks down from level toward min and stops at the first level costing at most twice the
     * level below it; reaching level 1 or min ends the walk at that level.
     */
    private static int findBestLevel(int level, int min) {
        if (level == 1 || level == min) return level;

        double currentCost = getUpgradeCost(level);
        double previousCost = getUpgradeCost(level - 1);

        if (currentCost <= 2 * previousCost) {
            return level;
        } else {
            return findBestLevel(level - 1, min);
        }
    }

    // ----------------------------------------
    // Misc Income Utilities
    // ----------------------------------------

    public static double getMaxCarIncome() {
        int maxEver = GameDataManager.getInstance().getMaxCarLevel();
        if (maxEver > 37) maxEver = 37;
        // Uses the undivided base income at the highest level ever reached, so it is four times
        // what one cat of that level earns in getCatIncome.
        return getBaseIncome(maxEver);
    }

    public static double getCatUpgradeFee(int level) {
        if (level > 37) level = 37;
        // The fee is 3.3% of the upgrade cost rounded up; e.g. a cost of 100 gives ceil(3.3) = 4.
        return Math.ceil(getUpgradeCost(level) * 0.033);
    }

    public static double getSpecialIncome(int targetLevel) {
        int baseLevel = targetLevel;
        int effective = getEffectiveLevel(targetLevel);
        // Levels above 33 are priced at level 33, and the result is a tenth of that cost.
        if (effective > 33 || targetLevel > 33) baseLevel = 33;
        return 0.1 * getUpgradeCost(baseLevel);
    }

    /**
     * Level whose price a video reward pays, the same level the buy button offers.
     */
    public static int getRewardLevel(int maxLevel) {
        return getLevelRequirement(maxLevel);
    }

    public static double getRewardCoins(int level) {
        return getUpgradeCost(level);
    }

    public static double getRewardByTier(int tier) {
        float multiplier;

        // Tiers 1–4 double the share at each step (10%, 20%, 40%, 80%); any other tier gets 0, so
        // its reward is 0.
        switch (tier) {
            case 1:
                multiplier = .1f;
                break;
            case 2:
                multiplier = .2f;
                break;
            case 3:
                multiplier = .4f;
                break;
            case 4:
                multiplier = .8f;
                break;
            default:
                multiplier = 0f;
        }

        // Prices against two levels below the highest car reached, kept within 1–33; e.g. max
        // level 10 and tier 3 pays ceil(0.4 × cost of level 8).
        int baseLevel = GameDataManager.getInstance().getMaxCarLevel() - 2;
        if (baseLevel < 1) baseLevel = 1;
        if (baseLevel > 33) baseLevel = 33;

        double cost = getUpgradeCost(baseLevel);

        return Math.ceil(multiplier * cost);
    }

    // ----------------------------------------
    // Tier Scaling & Effective Level
    // ----------------------------------------


    public static int getEffectiveLevel(int level) {
        if (level > 37) level = 37;
        // E.g. 5 → 1, 6 → 2, 37 → 33.
        return level <= 5 ? 1 : level - 4;
    }

    private static int getIncomeDivisor(int level) {
        return level <= 37 ? 4 : 0;
    }
}
