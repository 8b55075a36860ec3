/*
 * Checks that ObjectResult.equals holds against an ObjectId or another ObjectResult exactly when
 * the ids match. Mismatching ids are built by replacing every '4' or 'a' in one fixed id.
 */
package com.emc.esu.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ObjectResultTest
{
    private static final String ID = "4a3f9e0c7b1d4e5f8a2c6b9d0e1f2a3b4c5d6e7f8a9b";

    private static ObjectResult result(String id)
    {
        ObjectResult r = new ObjectResult();
        r.setId(new ObjectId(id));
        return r;
    }

    @Test
    public void equalsComparesIds()
    {
        assertTrue(result(ID).equals(new ObjectId(ID)));
        assertTrue(result(ID).equals(result(ID)));
        assertFalse(result(ID).equals(result(ID.replace('4', '5'))));
        assertFalse(result(ID).equals(new ObjectId(ID.replace('a', 'b'))));
    }
}
