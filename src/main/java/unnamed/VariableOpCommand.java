/*
 * Applies one arithmetic operation to a map variable. The right-hand value comes from a constant,
 * another variable or a random draw, and the result is stored truncated to short.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

/**
 * 自定義變數操作命令。
 * 
 * 支援直接數字、變數值以及隨機數運算。
 */
public final class VariableOpCommand extends Behavior {
	
	/**
	 * 變數確認代號。
	 */
	private int varIndex;
	
	/**
	 * 操作型態說明。
	 * 0.等號。
	 * 1.加。
	 * 2.減。
	 * 3.乘。
	 * 4.除。
	 * 5.餘。
	 */
	private byte op;
	
	/**
	 * 參數型態說明。
	 * 0.直接數字。
	 * 1.變數。
	 * 2.隨機數(operand到maxOperand之間)。
	 */
	private byte source;
	
	/**
	 * 運算子。
	 */
	private short operand;

	private short maxOperand;
	
	public VariableOpCommand(DataInputStream stream) {
		super();
		try{
			varIndex = (int)stream.readShort();
			op = stream.readByte();
			source = stream.readByte();
			// Only source 2 reads a second short. A source value other than 0, 1 or 2 reads no
			// operand.
			switch(source){
				case 0: {
					operand = stream.readShort();
					break;
				}
				case 1: {
					operand = stream.readShort();
					break;
				}
				case 2: {
					operand = stream.readShort();
					maxOperand = stream.readShort();
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final void perform(GameMap sprite, GameEvent sender) {
		int op = 0;
		switch(source){
		case 0: {
			op = operand;
			break;
		}
		case 1: {
			// In variable mode, operand is an index into values, not a number.
			op = sprite.values[operand];
			break;
		}
		case 2: {
			Random random = new Random();
			// nextInt gives 0 up to one less than the span, so operand 3 and maxOperand 7 yield
			// values from 3 to 6.
			op = operand+random.nextInt(this.maxOperand-operand);
			break;
		}
		}
		// The local op shadows the field, so this.op is what selects the operation. Results are
		// cast to short and wrap: 30000 + 10000 becomes -25536. Op values above 5 leave the
		// variable unchanged.
		switch(this.op){
			case 0: {
				sprite.values[varIndex] = (short)op;
				break;
			}
			case 1: {
				sprite.values[varIndex] = (short)(sprite.values[varIndex]+op);
				break;
			}
			case 2: {
				sprite.values[varIndex] = (short)(sprite.values[varIndex]-op);
				break;
			}
			case 3: {
				sprite.values[varIndex] = (short)(sprite.values[varIndex]*op);
				break;
			}
			case 4: {
				sprite.values[varIndex] = (short)(sprite.values[varIndex]/op);
				break;
			}
			case 5: {
				sprite.values[varIndex] = (short)(sprite.values[varIndex]%op);
				break;
			}
		}
	}

}
