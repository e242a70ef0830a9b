/*
 * Holds a PzFinansijeHelper for static access; setHelper also makes the called object the shared
 * instance, so getInstance returns null until setHelper runs.
 */
package rs.evvinor.analitike;

import rs.evvinor.util.PzFinansijeHelper;

/**
 * ovu klasu koristim kako bi imao pristup PzFinansijeHelper-u
 */
public class PzFinansijeManager 
{
    private PzFinansijeHelper helper;
    private static PzFinansijeManager instance;
    
    public void setHelper(PzFinansijeHelper helper)
    {
        instance = this;
        this.helper = helper;
    }
    
    public PzFinansijeHelper getHelper()
    {
        return helper;
    }
    
    public static PzFinansijeManager getInstance()
    {
        return instance;
    }
}
