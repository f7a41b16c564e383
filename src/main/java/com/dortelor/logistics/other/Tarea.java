package com.dortelor.logistics.other;

import java.util.ArrayList;

/**
 * 区域：由逐行加入的水平线段（同一行上连续的点）连成的一块，行号只增不减。
 * 记录外接矩形，以及是否有线段碰到边界（open）。
 */
public class Tarea {
    protected ArrayList<int[]> FoLine = new ArrayList<>();  // 最近两行的线段 {左, 右, 行}
    protected boolean FbOpen = false;   // 是否碰到边界
    protected int FiLeft;               // 外接矩形
    protected int FiRight;
    protected int FiTop;
    protected int FiBottom;

    public Tarea(int iLeft, int iRight, int iY, boolean bOpen) {
        FiLeft = iLeft;
        FiRight = iRight;
        FiTop = iY;
        FiBottom = iY;
        FoLine.add(new int[]{iLeft, iRight, iY});
        FbOpen = bOpen;
    }

    /**
     * 线段是否与本区域相连：与上一行或本行的某条线段重叠或相邻（含斜对角）
     */
    public boolean test(int iLeft, int iRight, int iY) {
        for (int[] aLine : FoLine) {
            if ((aLine[2] == iY - 1 || aLine[2] == iY) && iLeft <= aLine[1] + 1 && iRight >= aLine[0] - 1) {
                return true;
            }
        }
        return false;
    }

    // 并入另一个区域
    public void merge(Tarea oFrom) {
        FoLine.addAll(oFrom.FoLine);
        FiLeft = Math.min(FiLeft, oFrom.FiLeft);
        FiRight = Math.max(FiRight, oFrom.FiRight);
        FiTop = Math.min(FiTop, oFrom.FiTop);
        FiBottom = Math.max(FiBottom, oFrom.FiBottom);
        FbOpen = FbOpen || oFrom.FbOpen;
    }

    /**
     * 加入一条线段。比上一行更早的线段以后不会再相连，随即丢弃。
     */
    public void add(int iLeft, int iRight, int iY, boolean bOpen) {
        int i = 0;
        while (i < FoLine.size()) {
            if (FoLine.get(i)[2] < iY - 1) {
                FoLine.remove(i);
            } else {
                i++;
            }
        }
        FoLine.add(new int[]{iLeft, iRight, iY});
        FiLeft = Math.min(FiLeft, iLeft);
        FiRight = Math.max(FiRight, iRight);
        FiTop = Math.min(FiTop, iY);
        FiBottom = Math.max(FiBottom, iY);
        FbOpen = FbOpen || bOpen;
    }

    public boolean isOpen() {
        return FbOpen;
    }

    public int getLeft() {
        return FiLeft;
    }

    public int getRight() {
        return FiRight;
    }

    public int getTop() {
        return FiTop;
    }

    public int getBottom() {
        return FiBottom;
    }
}
