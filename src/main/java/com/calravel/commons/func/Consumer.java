/*
 * Takes one value and returns nothing. It is a callback with a single argument.
 */
package com.calravel.commons.func;

public interface Consumer<T> {

    void accept(T t);
}
