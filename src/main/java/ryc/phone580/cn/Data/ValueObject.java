/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package ryc.phone580.cn.Data;

public class ValueObject {

}
