/* Stand-in for FlycoAnimation's BaseAnimatorSet: a named enter/exit effect that the dialogs accept (not animated here). */
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
