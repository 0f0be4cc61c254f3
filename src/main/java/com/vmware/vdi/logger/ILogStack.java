/*
 * cloneStack hands out a copy of the stack that inherit can install in another thread, passing the
 * context along.
 */
package com.vmware.vdi.logger;

import java.util.Stack;

/**
 * A per-thread nested diagnostic stack.
 */
public interface ILogStack<T> {

    void push(T message);

    T pop();

    void remove();

    int getDepth();

    Stack<T> cloneStack();

    void inherit(Stack<T> stack);

    T peek();

    void clear();

}
