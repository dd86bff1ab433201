/*
 * A value object whose only state is an int type, starting at 1. It has equals, hashCode and
 * toString built from that one field, with a canEqual hook so subclasses can keep equality
 * symmetric.
 */
package com.welbefen.kit.internal.common.bean;

public class EditScheduleData
{
    private int type = 1;

    /**
     * Subclasses that add state can override this to refuse equality with plain instances.
     */
    protected boolean canEqual(Object other)
    {
        return other instanceof EditScheduleData;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EditScheduleData)) {
            return false;
        }
        EditScheduleData other = (EditScheduleData)o;
        // Asking the other object as well means a subclass that overrides canEqual can reject
        // equality from both sides.
        if (!other.canEqual(this)) {
            return false;
        }
        return getType() == other.getType();
    }

    public int getType()
    {
        return this.type;
    }

    @Override
    public int hashCode()
    {
        // With type 1 the result is 1*59+1 = 60, so equal types always give equal hashes.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + getType();
        return result;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "EditScheduleData(type=" + getType() + ")";
    }
}
