/*
 * Adapts Log4j's per-thread ThreadContext stack to the project's ILogStack interface, so each
 * method acts only on the calling thread's stack.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.ILogStack;

import java.util.Stack;

import org.apache.logging.log4j.ThreadContext;

public class NDCStackImpl implements ILogStack<String> {

    public NDCStackImpl() {
    }

    @Override
    public void push(String message) {
        ThreadContext.push(message);
    }

    @Override
    public String pop() {
        return ThreadContext.pop();
    }

    @Override
    public void remove() {
        ThreadContext.removeStack();
    }

    @Override
    public int getDepth() {
        return ThreadContext.getDepth();
    }

    @Override
    public Stack<String> cloneStack() {
        // Builds a new java.util.Stack, pushing the elements in the order asList returns them, so
        // later pushes or pops on the copy leave the thread's stack unchanged.
        ThreadContext.ContextStack stack = ThreadContext.cloneStack();
        Stack<String> retStack = new Stack<>();
        for (String element : stack.asList())
            retStack.push(element);
        return retStack;
    }

    @Override
    public void inherit(Stack<String> stack) {
        // Replaces the calling thread's stack with the given elements, for example a stack cloned
        // on another thread.
        ThreadContext.setStack(stack);
    }

    @Override
    public String peek() {
        return ThreadContext.peek();
    }

    @Override
    public void clear() {
        ThreadContext.clearStack();
    }

}
