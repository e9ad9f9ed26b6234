/* Stand-in for FlycoDialog's OnBtnRightClickL: NormalDialog's right button. */
package com.flyco.dialog.listener;

public interface OnBtnRightClickL {
    void onBtnRightClick();
}
