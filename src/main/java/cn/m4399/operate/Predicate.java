/*
 * One test method deciding whether an element matches.
 */
package cn.m4399.operate;

public interface Predicate<T> {
    boolean test(T element);
}
