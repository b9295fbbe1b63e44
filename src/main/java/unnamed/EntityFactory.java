/*
 * Maps an action type code from 50 to 59 onto a Behavior subclass built from the same stream; any
 * other code, or a constructor that throws (its stack trace is printed), yields null.
 */
package unnamed;

import java.io.DataInputStream;

public final class EntityFactory
{
	public static Behavior read(DataInputStream stream, int actionType) {
		try {
			switch (actionType) {
			case 50:
				return new ClearAction(stream);
			case 51:
				return new ItemAction(stream);
			case 52:
				return new BranchAction(stream);
			case 53:
				return new ShopAction(stream);
			case 54:
				return new OptionsAction(stream);

			case 55:
				return new ConditionalAction(stream);
			case 56:
				return new TargetActionCommand(stream);
			case 57:
				return new SetStatAction(stream);
			case 58:
				return new ModifyStatAction(stream);
			case 59:
				return new SkillEffect(stream);
			default : break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
