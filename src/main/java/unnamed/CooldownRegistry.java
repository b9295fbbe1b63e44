/*
 * Counts down cooldown values in whole seconds for every object listed in the static registry,
 * where each entry is a Vector of CooldownRegistry items or an array of them.
 */
package unnamed;

import java.util.Vector;

public final class CooldownRegistry
{
    private static long lastUpdateTime = System.currentTimeMillis();
    public static Vector registry = new Vector();
    private short cooldown;

    public static void resetClock()
    {
        lastUpdateTime = System.currentTimeMillis();
    }

    public static void tickCooldowns()
    {
        // Each call subtracts at most one 1000 ms step: if 3.5 s have passed since the last tick,
        // a cooldown of 5000 drops only to 4000. Any positive value is decremented, so 500 ends at
        // -500.
        if(System.currentTimeMillis() - lastUpdateTime > 1000L)
        {
            // each registry entry is either a Vector or an array of cooldowns
            for(int i = 0; i < registry.size(); i++)
            {
                Object entry = registry.elementAt(i);
                if(entry instanceof Vector)
                {
                    Vector vector = (Vector)registry.elementAt(i);
                    for(int c = 0; c < vector.size(); c++)
                    {
                        CooldownRegistry item = (CooldownRegistry)vector.elementAt(c);
                        if(item != null && item.cooldown > 0)
                            item.cooldown -= 1000;
                    }
                } else
                if(entry instanceof Object[])
                {
                    // Array entries must be CooldownRegistry arrays, or this cast throws.
                    CooldownRegistry cooldowns[] = (CooldownRegistry[])entry;
                    for(int c = 0; c < cooldowns.length; c++)
                        if(cooldowns[c] != null && cooldowns[c].cooldown > 0)
                            cooldowns[c].cooldown -= 1000;
                }
            }

            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
