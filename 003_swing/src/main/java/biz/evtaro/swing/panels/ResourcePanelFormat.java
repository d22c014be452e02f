/*
 * Display-only Format used with a ResourcePanel: formatting appends text, and parsing never yields
 * an object.
 */
package biz.evtaro.swing.panels;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Формат, выводящий toString() объекта или пустую строку для null
 */
class ResourcePanelFormat extends Format {

    final ResourcePanel resourcePanel;

    ResourcePanelFormat(ResourcePanel resourcePanel) {
        super();
        this.resourcePanel = resourcePanel;
    }

    @Override
    public StringBuffer format(Object amount, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(amount == null ? "" : amount.toString());
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // Returning null without moving pos makes Format.parseObject(String) throw ParseException,
        // so typed text is never parsed back.
        return null;
    }
}
