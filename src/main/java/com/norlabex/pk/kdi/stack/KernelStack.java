package com.norlabex.pk.kdi.stack;

import com.norlabex.common.kdi.StackState;

import java.util.ArrayList;
import java.util.List;

/**
 * GTN Java Stack.
 *
 */
public class KernelStack implements IKernelStack {
	/** The stack frames, bottom first. */
	private List stack;

	/**
	 * Constructor
	 */
	public KernelStack() {
		// Index 0 is the bottom frame and the last element is the top.
		this.stack = new ArrayList();
	}

	/**
	 * reset
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#reset()
	 */
	public void reset() {
		this.stack.clear();
	}

	/**
	 * push {@link IStackFrame}
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#pushStackFrame(com.norlabex.pk.kdi.stack.IStackFrame)
	 */
	public void pushStackFrame(IStackFrame frame) {
		this.stack.add(frame);
	}

	/**
	 * peekStackFrame
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#peekStackFrame()
	 */
	public IStackFrame peekStackFrame() {
		// An empty stack gives null here and from popStackFrame rather than throwing.
		if (this.stack.size() == 0)
			return null;
		return (IStackFrame) this.stack.get(this.stack.size() - 1);
	}

	/**
	 * pop {@link IStackFrame} off the stack
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#popStackFrame()
	 * @return {@link IStackFrame}
	 */
	public IStackFrame popStackFrame() {
		if (this.stack.size() == 0)
			return null;
		return (IStackFrame) this.stack.remove(this.stack.size()  - 1);
	}

	/**
	 * Get the {@link IStackFrame} at the index
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#getStackFrame(int)
	 */
	public IStackFrame getStackFrame(int index) {
		// Counts from the bottom, so 0 is the oldest frame. An out-of-range index throws
		// IndexOutOfBoundsException.
		return (IStackFrame)this.stack.get(index);
	}

	/**
	 * Return the stack size
	 * @see com.norlabex.pk.kdi.stack.IKernelStack#getStackSize()
	 */
	public int getStackSize() {
		return this.stack.size();
	}

	/**
	 * @return the stackframe list
	 */
	public List getStackFrameList()
	{
		 // Returns the live backing list, so changes through it change the stack itself.
		 return stack;
	}

  	/**
  	 * Returns StackState for each FunctionStackFrame currently
  	 * on KernelStack
  	 * @return the list of stack states, bottom first
  	 */
  	public List<StackState> getStackState()
  	{
  		List<StackState> states = new ArrayList<StackState>();

  		for(int i=0; i<stack.size(); i++)
  		{
  			IStackFrame frame = (IStackFrame) stack.get(i);

  			// Rulebook frames are skipped. The result can be shorter than the stack, and its
  			// indexes then do not match getStackFrame.
  			if(frame instanceof FunctionStackFrame)
  			{
  				FunctionStackFrame fFrame = (FunctionStackFrame) frame;
  				states.add(new StackState(
  						frame.getType(),
  						fFrame.getFunctionName(),
  						frame.getUrl()));
  			}
  		}

  		return states;
  	}
}
