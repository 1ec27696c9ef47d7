/*
 * Checks the game's economy formulas in CatIncomeCalculator against fixed numbers. setUp builds an
 * empty GameInfoBean, hands it to the shared GameDataManager and resets every cat slot, and the
 * calculator reads the same state. Tests then change that state through the kept `info` reference:
 * buy counts per level, slot contents and the highest level reached.
 */
package rich;

import static org.junit.Assert.assertEquals;

import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.myapplication.game.gamedata.GameInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The economy rules the game's prices, incomes and fees rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatIncomeCalculatorTest {

    /**
     * The same bean the manager loaded, so writes through it, such as buy counts or the max level,
     * are seen by the calculator.
     */
    private GameInfoBean info;

    @Before
    public void setUp() {
        // Empty carports and an empty buy-count map mean every level starts with zero purchases,
        // so prices begin at their base values.
        info = new GameInfoBean();
        info.set_carports(new ArrayList<CatInfoBean>());
        info.set_goldBuyTimes(new HashMap<String, Integer>());
        GameDataManager.getInstance().loadGameInfo(info);
        // GameDataManager.getInstance() returns one shared object, so every slot gets a fresh,
        // empty CatInfoBean before each test and no slot keeps what an earlier test put there.
        for (int i = 0; i < GameDataManager.getInstance().getCats().length; i++) {
            GameDataManager.getInstance().getCats()[i] = new CatInfoBean();
        }
    }

    @Test
    public void pricesGrowWithEachPurchaseAndCapAtLevel37() {
        assertEquals(100, CatIncomeCalculator.getUpgradeCost(1), 0);
        assertEquals(6783, CatIncomeCalculator.getUpgradeCost(3), 0);
        // Buy counts are keyed by the level as a string; two purchases of level 1 give 100 x
        // 1.07^2 = 114.49, asserted as 114.
        info.get_goldBuyTimes().put("1", 2);
        assertEquals(114, CatIncomeCalculator.getUpgradeCost(1), 0);      // 100 x 1.07^2
        info.get_goldBuyTimes().put("2", 1);
        // A single purchase of level 2 multiplies its base of 2550 by 1.175, giving 2996.25,
        // asserted as 2996.
        assertEquals(2996, CatIncomeCalculator.getUpgradeCost(2), 0);     // 2550 x 1.175
        assertEquals(CatIncomeCalculator.getUpgradeCost(37), CatIncomeCalculator.getUpgradeCost(40), 0);
    }

    @Test
    public void incomeCountsOccupiedSlotsOnly() {
        CatInfoBean[] cats = GameDataManager.getInstance().getCats();
        cats[0].setHasCar(true);
        cats[0].setCarLevel(1);
        cats[5].setHasCar(true);
        cats[5].setCarLevel(3);
        cats[6].setCarLevel(9);                                          // an empty seat pays nothing
        cats[7] = null;
        // Slot 0 at level 1 pays 6 and slot 5 at level 3 pays 25. Slot 6 has a level but no car,
        // and slot 7 is null, so neither adds to the total of 31.
        assertEquals(6 + 25, CatIncomeCalculator.getTotalIncome(), 0);
        assertEquals(400, CatIncomeCalculator.getBaseIncome(5), 0);
    }

    @Test
    public void feesAndRequirementsFollowTheCost() {
        // The fee is the level-3 cost of 6783 times 0.033, which is 223.839, rounded up to 224.
        assertEquals(Math.ceil(6783 * 0.033), CatIncomeCalculator.getCatUpgradeFee(3), 0);
        assertEquals(1, CatIncomeCalculator.getLevelRequirement(5));
        assertEquals(3, CatIncomeCalculator.getLevelRequirement(10));   // each level costs 2.66x the one below
        // Both effective-level pairs checked here are four apart: 10 gives 6 and 40 gives 33.
        assertEquals(6, CatIncomeCalculator.getEffectiveLevel(10));
        assertEquals(33, CatIncomeCalculator.getEffectiveLevel(40));
    }

    @Test
    public void rewardTiersScaleTheHighestLevelsCost() {
        // With a highest level of 5, the tiers below scale the cost of level 3, two below the
        // highest.
        info.set_maxCarLevel(5);
        double cost = CatIncomeCalculator.getUpgradeCost(3);
        // Tier 1 pays 10% and tier 4 pays 80% of that cost, rounded up. The factors are float
        // literals, so the expected values use the same float precision.
        assertEquals(Math.ceil(0.1f * cost), CatIncomeCalculator.getRewardByTier(1), 0);
        assertEquals(Math.ceil(0.8f * cost), CatIncomeCalculator.getRewardByTier(4), 0);
        // A tier outside those the calculator knows pays nothing.
        assertEquals(0, CatIncomeCalculator.getRewardByTier(7), 0);
    }
}
