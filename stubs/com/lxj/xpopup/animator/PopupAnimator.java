// Stand-in for XPopup's PopupAnimator (com.lxj:xpopup, not served): the popups here show and hide
// without animation, so it carries nothing.
package com.lxj.xpopup.animator;

public class PopupAnimator {
}
