package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Replacement for the recyclerview-animators FadeInAnimator: the builds served were made against an
 * older ItemAnimator API and fail at run time, so this hands on to the support library's own
 * animator, which fades items in and out.
 */
public class FadeInAnimator extends DefaultItemAnimator {
}
