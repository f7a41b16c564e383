/*
 * Tracks one connected region built row by row from horizontal runs stored as {left, right, row}.
 * test reports whether a new run touches a kept run on the same or previous row, diagonals
 * included, and add appends a run and drops runs older than the previous row. merge absorbs
 * another region's runs and open flag, and open records whether any run touched the border. Rows
 * must be added in non-decreasing order, since older rows are discarded.
 */
package com.dortelor.logistics.other;

import java.util.ArrayList;

/**
 * 区域：由逐行加入的水平线段（同一行上连续的点）连成的一块，行号只增不减。
 * 记录是否有线段碰到边界（open）。
 */
public class Tarea {
    protected ArrayList<int[]> FoLine = new ArrayList<>();  // 最近两行的线段 {左, 右, 行}
    protected boolean FbOpen = false;   // 是否碰到边界

    public Tarea(int iLeft, int iRight, int iY, boolean bOpen) {
        FoLine.add(new int[]{iLeft, iRight, iY});
        FbOpen = bOpen;
    }

    /**
     * 线段是否与本区域相连：与上一行或本行的某条线段重叠或相邻（含斜对角）
     */
    public boolean test(int iLeft, int iRight, int iY) {
        for (int[] aLine : FoLine) {
            // Each kept run is widened by one column per side: a run 5..8 on row 3 touches a run
            // on row 4 spanning 9..12 (9 <= 9) but not 10..12.
            if ((aLine[2] == iY - 1 || aLine[2] == iY) && iLeft <= aLine[1] + 1 && iRight >= aLine[0] - 1) {
                return true;
            }
        }
        return false;
    }

    // 并入另一个区域
    public void merge(Tarea oFrom) {
        // Older-row runs taken from oFrom stay until the next add prunes them.
        FoLine.addAll(oFrom.FoLine);
        FbOpen = FbOpen || oFrom.FbOpen;
    }

    /**
     * 加入一条线段。比上一行更早的线段以后不会再相连，随即丢弃。
     */
    public void add(int iLeft, int iRight, int iY, boolean bOpen) {
        int i = 0;
        while (i < FoLine.size()) {
            // Only rows iY-1 and iY survive; adding on row 7 removes runs on row 5 and earlier.
            if (FoLine.get(i)[2] < iY - 1) {
                FoLine.remove(i);
            } else {
                i++;
            }
        }
        FoLine.add(new int[]{iLeft, iRight, iY});
        FbOpen = FbOpen || bOpen;
    }

    public boolean isOpen() {
        return FbOpen;
    }
}
