// Stand-in of the platform: the kinds of DataSet join.
package kd.bos.algo;

public enum JoinType {
    LEFT, INNER
}
