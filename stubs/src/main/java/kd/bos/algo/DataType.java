// Stand-in of the platform: the data types of DataSet fields, with the store's column type.
package kd.bos.algo;

public enum DataType {
    LongType("BIGINT"), IntegerType("INT"), BigDecimalType("DECIMAL(38, 10)"), StringType("VARCHAR"),
    TimestampType("TIMESTAMP"), DateType("DATE"), BooleanType("BOOLEAN");

    final String sqlType;

    DataType(String sqlType) {
        this.sqlType = sqlType;
    }

    static DataType of(int jdbcType) {
        switch (jdbcType) {
            case java.sql.Types.BIGINT:
                return LongType;
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                return IntegerType;
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.REAL:
            case java.sql.Types.FLOAT:
                return BigDecimalType;
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
                return TimestampType;
            case java.sql.Types.DATE:
                return DateType;
            case java.sql.Types.BOOLEAN:
                return BooleanType;
            default:
                return StringType;
        }
    }
}
