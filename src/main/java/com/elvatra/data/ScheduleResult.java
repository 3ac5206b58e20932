/*
 * Holds a schedule reply message and treats exactly three completion messages as success; any
 * other text counts as failure.
 */
package com.elvatra.data;

public class ScheduleResult{

	public String MSG;
    public Boolean isSuccess()
    {
        if (MSG.equals("Block Time Completed")) return true;
        else if (MSG.equals("Cancel Completed")) return true;
        else if (MSG.equals("Make Appointment Completed")) return true;
        return false;

    }
}
