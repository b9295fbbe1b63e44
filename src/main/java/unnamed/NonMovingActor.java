/*
 * Battle unit that cannot move and is never hit: canMoveDir and isHitBy return false, moveTo does
 * nothing, and its default action comes from the skill registry.
 */
package unnamed;

final class NonMovingActor extends BattleUnit
{

    public NonMovingActor(Hero hero, String imgIdle, String imgHurt, String imgWaitAtk, int x, int y)
    {
        super(hero, imgIdle, imgHurt, imgWaitAtk, x, y);
        defaultAction = GameScene.registry.getSkill(1702001, false);
    }
	
	public final boolean canMoveDir(byte dir) { 
        return false;
    }

    public final void moveTo(int action, int speed, boolean faceMode)
    {
    }

    public final boolean isHitBy(GameScene battlefield)
    {
        return false;
    }
}
