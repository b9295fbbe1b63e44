/*
 * Reads a variable index, an operator and a value from the stream, then compares the map's
 * variable at that index against the value.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Condition on a map variable.
 * <br>
 */
public final class VariableCondition extends Trigger {
  private short variableIndex;
  private byte  operator;
  private short value;
  
  static {
  	String[] operators = { 
  	  "\u5927\u65bc", 
  	  "\u5c0f\u65bc", 
  	  "\u7b49\u65bc" 
  	};
  }
  
  public VariableCondition(DataInputStream dis) {
  	try {
  		variableIndex = dis.readShort();
  		operator = 				dis.readByte();
  		value      = dis.readShort();
  	} catch(Exception e) {
  		e.printStackTrace();
  	}
  }
  /** 
   * Compares the map variable with the value.
   * <br>
   */
  public final boolean apply(GameMap theMap, GameEvent theEvent) {
  	// Operator 0 is strictly greater, 1 strictly less and 2 equal; with values[3] at 5 and value
  	// 5, only operator 2 passes, and any other operator always fails.
  	switch(operator) {
  		case 0: // greater
  			if(theMap.values[variableIndex] > value)
  				return true;
  			break;
  		case 1: // less than
  			if(theMap.values[variableIndex] < value)
  				return true;
  			break;
  		case 2: // equals
  			if(theMap.values[variableIndex] == value)
  				return true;
  			break;
  		default:
  	}
    return false;
  }
}
