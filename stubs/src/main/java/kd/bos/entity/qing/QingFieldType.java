// Stand-in of the platform: the field types of the light analysis, with their codes.
package kd.bos.entity.qing;

public enum QingFieldType {
    String(1), Number(2), Date(3);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
