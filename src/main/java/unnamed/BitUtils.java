/*
 * Static helpers that walk an int one bit at a time from the least significant end, listing the
 * positions of set bits or counting them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BitUtils {
    public static List<Integer> getSetBitPositions(int number) {
        List<Integer> positions = new ArrayList<>();
        int position = 0;

        // The unsigned shift fills with zeros, so negative inputs stop after 32 steps; e.g. 10
        // (binary 1010) yields [1, 3] in ascending order.
        while (number != 0) {
            // 检查最低位是否为1
            if ((number & 1) == 1) {
                positions.add(position);
            }
            // 右移一位
            number >>>= 1;
            position++;
        }

        return positions;
    }

    // 统计有多少个1
    public static int countBits(int number) {
        int count = 0;
        // For 10 the loop adds 0, 1, 0, 1 for a count of 2; -1 gives 32.
        while (number != 0) {
            count += number & 1;
            number >>>= 1;
        }
        return count;
    }
}
