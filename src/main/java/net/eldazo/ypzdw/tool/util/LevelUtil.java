package net.eldazo.ypzdw.tool.util;

import net.eldazo.ypzdw.R;

public class LevelUtil {
    private static final int LEVEL_ONE = R.mipmap.ic_heart;
    private static final int LEVEL_TWO = R.mipmap.ic_diamond;
    private static final int LEVEL_THREE = R.mipmap.ic_crown;
    private static final int LEVEL_FOUR = R.mipmap.ic_best;
    private static final int LEVEL_ZERO = R.mipmap.ic_heart_gray;

    /**
     * Maps a level to an icon count and an icon: level 1 gray heart, levels 2-6 hearts,
     * 7-11 diamonds, 12-16 crowns, above that the best icon.
     *
     * @return icon count and icon id
     */
    public static int[] levelCount(int level) {
        int[] result = new int[2];
        if (level == 1) {
            result[0] = 1;
            result[1] = LEVEL_ZERO;
        } else if (level >= 2 && level <= 6) {
            result[0] = level - 1;
            result[1] = LEVEL_ONE;
        } else if (level >= 7 && level <= 11) {
            // Equals level - 6, so level 7 gives 1 diamond and level 11 gives 5.
            result[0] = level - (6 - 1) - 1;
            result[1] = LEVEL_TWO;
        } else if (level >= 12 && level <= 16) {
            result[0] = level - (6 - 1) - (11 - 6) - 1;
            result[1] = LEVEL_THREE;
        } else {
            // Equals level - 16, so level 17 gives 1. Levels below 1 also land here.
            result[0] = level - (6 - 1) - (11 - 6) - (16 - 11) - 1;
            result[1] = LEVEL_FOUR;
        }
        return result;
    }
}
