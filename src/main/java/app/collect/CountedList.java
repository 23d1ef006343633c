/*
 * An AbstractList whose final size() and remove(int) delegate to the abstract count() and
 * removeAt(), which subclasses implement instead.
 */
package app.collect;

import java.util.AbstractList;
import java.util.List;

import common.Countable;

/**
 * 可统计列表
 *
 */
public abstract class CountedList<T> extends AbstractList<T> implements List<T>, Countable {

	@Override
	public final T remove(int index) {
		return removeAt(index);
	}

	@Override
	public final int size() {
		return count();
	}

	public abstract int count();

	public abstract T removeAt(int index);

}
