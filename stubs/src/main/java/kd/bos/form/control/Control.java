// Stand-in of the platform: a control of a form.
package kd.bos.form.control;

public class Control {
}
