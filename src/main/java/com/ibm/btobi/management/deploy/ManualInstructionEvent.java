package com.ibm.btobi.management.deploy;

import java.util.EventObject;

/**
 * Hands a manual script, its parameters expanded, to a
 * {@link ManualInstructionListener}.
 */
public class ManualInstructionEvent extends EventObject
{
	private String instructions;

	public ManualInstructionEvent(Object source, String instructions)
	{
		super(source);
		this.instructions = instructions;
	}

	public String getInstructions()
	{
		return instructions;
	}
}
