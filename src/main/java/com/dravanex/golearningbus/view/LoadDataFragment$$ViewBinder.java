/*
 * Binds no views into LoadDataFragment. Binding only records the target, and unbinding clears it.
 */
package com.dravanex.golearningbus.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class LoadDataFragment$$ViewBinder<T extends LoadDataFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoadDataFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws IllegalStateException, because the first unbind already set the
      // target to null.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
    }
  }
}
