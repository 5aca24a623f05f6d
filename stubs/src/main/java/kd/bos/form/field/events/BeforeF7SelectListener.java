// Stand-in of the platform: a listener called before a basedata field's F7 list opens.
package kd.bos.form.field.events;

@FunctionalInterface
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
