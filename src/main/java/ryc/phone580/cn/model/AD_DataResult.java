/*
 * Empty model class with no fields or methods.
 */
package ryc.phone580.cn.model;

public class AD_DataResult {

}
