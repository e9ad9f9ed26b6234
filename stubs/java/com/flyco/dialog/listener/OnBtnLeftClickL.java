/* Stand-in for FlycoDialog's OnBtnLeftClickL: NormalDialog's left button. */
package com.flyco.dialog.listener;

public interface OnBtnLeftClickL {
    void onBtnLeftClick();
}
