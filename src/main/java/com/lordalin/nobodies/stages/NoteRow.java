/*
 * Wraps an enum constant's name as a key for the done flag Progress stores under NotebookStage.
 */
package com.lordalin.nobodies.stages;

import com.lordalin.nobodies.Progress;

public class NoteRow
{
	public String key = "";
	
	public boolean getDone()
	{
		return Progress.getBool(NotebookStage.class, key);
	}
	
	public boolean setDone()
	{
		return Progress.set(NotebookStage.class, key, true);
	}
	
	public NoteRow (Enum<?> pKey)
	{
		key = pKey.toString();
	}
}
