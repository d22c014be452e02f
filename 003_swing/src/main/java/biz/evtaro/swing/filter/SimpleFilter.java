package biz.evtaro.swing.filter;

/**
 * Filter by a text typed
 */
public interface SimpleFilter extends Filter {

    /**
     * @return the filter text
     */
    public String getText ();

    public void setText (String text);

}
