package com.norlabex.pk.kdi.stack;

import com.norlabex.common.kdi.StackState;

import java.util.List;

/**
 * interface for the kernel call stack
 *
 */
public interface IKernelStack {
	/**
	 * Push a {@link IStackFrame} on the stack
	 * @param frame a {@link IStackFrame}
	 */
	public void pushStackFrame(IStackFrame frame);
	/**
	 * Pop a {@link IStackFrame} off of the stack
	 * @return a {@link IStackFrame}
	 */
	public IStackFrame popStackFrame();
	/**
	 * Peak at the {@link IStackFrame} at the top of the stack.
	 * @return the {@link IStackFrame} at the top of the stack
	 */
	public IStackFrame peekStackFrame();
	/**
	 * Get the {@link IStackFrame} at the given index.
	 * @param index index within the stack
	 * @return the {@link IStackFrame}
	 */
	public IStackFrame getStackFrame(int index);
	/**
	 * Get the stackframe list
	 * @return a list of {@link IStackFrame}
	 */
	public List getStackFrameList();
	/**
	 * Return the stack size.
	 * @return the stack size
	 */
	public int getStackSize();

	/**
	 * Reset the kernel stack.
	 */
	public void reset();

	/**
	 * Returns StackState for each StackFrame currently
	 * in KernelStack.
	 * */
	public List<StackState> getStackState();
}
