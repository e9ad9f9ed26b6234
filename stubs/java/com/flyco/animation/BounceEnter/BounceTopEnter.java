/* Stand-in for FlycoAnimation's BounceTopEnter: marker for a dialog's enter effect. */
package com.flyco.animation.BounceEnter;

import com.flyco.animation.BaseAnimatorSet;

public class BounceTopEnter extends BaseAnimatorSet {
}
