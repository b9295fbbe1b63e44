package unnamed;

/**
 * A battle unit that never moves and is never hit.
 */
final class NonMovingActor extends BattleUnit
{

    public NonMovingActor(Hero chr, String s, String s1, String s2, int i, int j)
    {
        super(chr, s, s1, s2, i, j);
        // Default action is fetched once at construction from the shared registry.
        defaultAction = GameScene.registry.getSkill(1702001, false);
    }
	
	public final boolean canMoveDir(byte byte0) { 
        return false;
    }

    public final void moveTo(int i, int j, boolean flag)
    {
    }

    public final boolean isHitBy(GameScene battlefield)
    {
        return false;
    }
}
