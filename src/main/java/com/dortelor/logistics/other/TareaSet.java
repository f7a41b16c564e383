/*
 * Keeps a list of Tarea items and folds each new span into them. add collects every item whose
 * test accepts the span, merges the others into the first and drops them, then adds the span to
 * it; when none accept the span, it creates a new item. Over drops the items still reporting
 * isOpen.
 */
package com.dortelor.logistics.other;

import java.util.ArrayList;

public class TareaSet {
    protected ArrayList<Tarea> FoItem = new ArrayList<>();
    // 加入函数
    public void add(int iLeft, int iRight, int iY, boolean bOpen) {
        ArrayList<Tarea> oFind = new ArrayList<>();
        int i;
        for (i = 0; i < FoItem.size(); i++) {
            Tarea oItem = FoItem.get(i);
            if (oItem.test(iLeft, iRight, iY)) {
                oFind.add(oItem);
            }
        }
        // E.g. if items A and C accept the span, C is merged into A and removed, and the span
        // joins A.
        if (oFind.size() > 0) {
            Tarea oItem = oFind.get(0);
            for (i = 1; i < oFind.size(); i++) {
                Tarea oFrom = oFind.get(i);
                oItem.merge(oFrom);
                FoItem.remove(oFrom);
            }
            oItem.add(iLeft, iRight, iY, bOpen);
        } else {
            FoItem.add(new Tarea(iLeft, iRight, iY, bOpen));
        }
    }

    /**
     * 清单数量
     * @return
     */
    public int count() {
        return FoItem.size();
    }

    public Tarea get(int i) {
        if (i >= 0 && i < FoItem.size()) {
            return FoItem.get(i);
        }
        return null;
    }

    /**
     * 结束指令，将一些废弃的记录进行清除
     */
    public void Over() {
        int i = 0;
        // The index moves on only when nothing was removed, because remove shifts the next item
        // into slot i.
        while (i < FoItem.size()) {
            Tarea oItem = FoItem.get(i);
            if (oItem.isOpen()) {
                FoItem.remove(i);
            } else {
                i++;
            }
        }
    }
}
