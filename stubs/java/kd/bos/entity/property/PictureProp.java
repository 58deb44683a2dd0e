/*
 * Stand-in for the host platform's PictureProp: a field of one column holding a String.
 */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    public PictureProp() {
        setPropertyType(String.class);
    }
}
