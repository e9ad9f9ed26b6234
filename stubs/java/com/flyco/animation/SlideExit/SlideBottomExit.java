/* Stand-in for FlycoAnimation's SlideBottomExit: marker for a dialog's exit effect. */
package com.flyco.animation.SlideExit;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomExit extends BaseAnimatorSet {
}
