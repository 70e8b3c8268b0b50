/* Stand-in for AE2's Platform. */
package appeng.util;

import appeng.util.helpers.ItemComparisonHelper;

public class Platform {
    private static final ItemComparisonHelper ITEM_COMPARISON_HELPER = new ItemComparisonHelper();

    public static ItemComparisonHelper itemComparisons() {
        return ITEM_COMPARISON_HELPER;
    }
}
