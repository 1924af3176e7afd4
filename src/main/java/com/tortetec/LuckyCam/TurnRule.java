/*
 * Detects phone turns from a sequence of heading angles. findRule first runs correcteData, which
 * overwrites zero readings in the passed list, then sums adjacent differences into a run while
 * each step moves more than 2 degrees or not at all. When a run ends, or reaches the last sample,
 * checkType labels the summed change and appends a State to the states field, which findRule
 * returns itself, so results from repeated calls accumulate.
 */
package com.tortetec.LuckyCam;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TurnRule {
    private List<State> states = new ArrayList<>();

    /** 校正数据,输入的为一个手机方向角的序列,预处理数据去除中间异常的0值并且返回一个校正过的方向角序列,实际输入的参数中包含很多0值,而且往往在状态转变点处，方向角为0。 */
    private List<Float> correcteData(List<Float> rawData) {
        // Because res aliases rawData, every set below changes the caller's list.
        List<Float> res = rawData; // 直接在原始数据上修改
        int lastZeroPos = -1; // 记录上一个0值区间的右端点

        for (int i = 1; i < res.size(); i++) {
            // The filled slot becomes nonzero, so a run of middle zeros is filled forward one by
            // one; e.g. [10,0,0,20] becomes [10,10,10,20].
            if ((res.get(i) == 0.0 && res.get(i - 1) != 0.0)) {
                // 如果是中间有0值,则取上一个元素的值
                res.set(i, res.get(i - 1));
            } else if (res.get(i) != 0.0 && res.get(i - 1) == 0.0) {
                // 如果是右端点的位置,则需要把左端点的位置的值重置
                if (lastZeroPos != -1) { // 开头有连续多个0值
                    // Backfills the leading zero run with the first nonzero value: [0,0,0,40]
                    // records lastZeroPos 2, then sets indexes 0 to 2 to 40.
                    for (int k = 0; k <= lastZeroPos; k++) {
                        res.set(k, res.get(i));
                    }
                } else {
                    // 刚好在开头的位置出现0值
                    res.set(i - 1, res.get(i));
                }
            } else if (res.get(i) == 0.0 && res.get(i - 1) == 0.0) {
                // 如果是0值区间,则记录该处
                lastZeroPos = i;
                continue;
            }
        }

        return res;
    }

    /**
     * 用于分类的状态
     */
    class State {
        /**
         * Index of the sample just before the run's first counted step.
         */
        private int startPosition;
        /**
         * Index of the run's last counted sample.
         */
        private int endPosition;
        private String turn; // 是哪一种转向

        public int getStartPosition() { return startPosition; }

        public void setStartPosition(int startPosition) { this.startPosition = startPosition; }

        public int getEndPosition() { return endPosition; }

        public void setEndPosition(int endPosition) { this.endPosition = endPosition; }

        public String getTurn() { return turn; }

        public void setTurn(String turn) { this.turn = turn; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            State state = (State)o;
            return startPosition == state.startPosition && endPosition == state.endPosition && Objects.equals(turn, state.turn);
        }

        @Override
        public int hashCode() { return Objects.hash(startPosition, endPosition, turn); }

        @Override
        public String toString() {
            return "State{"
                + "startPosition=" + startPosition + ", endPosition=" + endPosition + ", turn=" + turn + '}';
        }
    }

    /** 根据方向角的转变值得出结果 */
    private void checkType(int startPos, int endPos, float dValue) {
        // Changes under 30 degrees add no State; a negative sum is a left turn, a positive one a
        // right turn. E.g. -75 falls in [60,150) and gets the left 90° label.
        if (Math.abs(dValue) >= 30) {
            State tmpState = new State();
            tmpState.setStartPosition(startPos);
            tmpState.setEndPosition(endPos);
            String line = null;
            if ((30 <= Math.abs(dValue)) && (Math.abs(dValue) < 60)) {
                line = (dValue < 0)
                    ? "左转45°"
                    : "右转45°";
            } else if ((60 <= Math.abs(dValue)) && (Math.abs(dValue) < 150)) {
                line = (dValue < 0)
                    ? "左转90°"
                    : "右转90°";
            } else if (150 <= Math.abs(dValue)) {
                line = (dValue < 0)
                    ? "左转180°"
                    : "右转180°";
            }
            tmpState.setTurn(line);
            states.add(tmpState);
        }
    }

    private List<State> findRule(List<Float> rawData) {
        // 校正数据,先将数据做预处理
        List<Float> data = correcteData(rawData);
        int j = -1;
        float dValue = 0; // 累计的方向角变化
        int slantPosition = -1;
        for (int i = 1; i < data.size(); i++) {
            // 只处理相邻两个方向值都不为0的位置
            if (data.get(i) != 0 && data.get(i - 1) != 0) {
                // 相邻两个方向角的差值
                float diff = data.get(i) - data.get(i - 1);

                // 特殊情况: 跨越0°/360°
                if (Math.abs(diff) > 200) {
                    // Differences beyond 200 degrees are taken as crossing 0/360: going from 350
                    // to 10 gives -340, which becomes 20.
                    if (diff > 0) {
                        diff = diff - 360;
                    } else {
                        diff = diff + 360;
                    }
                }
                // The first counted step after a break opens a run starting at i - 1.
                if (Math.abs(diff) > 2 || diff == 0) {
                    if (slantPosition == -1) {
                        j = i - 1;
                    }
                    dValue += diff;
                    slantPosition = i; // 记录倾斜扭转的位置
                    // A run still open at the last sample has no later break to close it, so it is
                    // classified here.
                    if (i == data.size() - 1) {
                        // 如果是最后一个方向角不为0的位置,则需要判断
                        checkType(j, slantPosition, dValue);
                    }
                } else {
                    // Only the first small step after a run closes it; the sum and marker are
                    // reset so the next run starts fresh.
                    if (i == slantPosition + 1) { // 如果该位置是连续扭转中断的第一个位置
                        checkType(j, slantPosition, dValue);
                        dValue = 0; // 梯度清零
                        slantPosition = -1; // 重置扭转位置标志
                    }
                }
            }
        }
        return states;
    }
}
