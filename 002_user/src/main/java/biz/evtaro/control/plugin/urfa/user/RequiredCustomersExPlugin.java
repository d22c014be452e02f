/*
 * Lists every customer from the URFA connection and publishes them as one transaction of events.
 * handleEvent asks for the number of users with the requested card flag, then fetches that range
 * of users. It turns each user into a customer event, flattening IP data and, on request, adding
 * groups and tariffs. An optional progress event closes the transaction. Any failure replaces the
 * whole batch with a single error event. getBlocked renders the block code as localized text, and
 * both getPluginId and getEventIds return the static descriptors.
 */
package biz.evtaro.control.plugin.urfa.user;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.EventId;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.plugin.PluginId;
import biz.evtaro.control.plugin.UrfaPlugin;
import biz.evtaro.control.transport.urfa.functions.UrfaGetGroupsForUsers;
import biz.evtaro.control.transport.urfa.functions.UrfaGetUserCount;
import biz.evtaro.control.transport.urfa.functions.UrfaGetUserTariffs;
import biz.evtaro.control.transport.urfa.functions.UrfaGetUsersList;

import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Возвращает список клиентов сервера Utm5.
 * Список событий @link RequiredCustomersExPlugin.serviceIds
 * @see UrfaGetUsersList
 * @see UrfaGetUserCount
 * @see UrfaGetGroupsForUsers
 * @see UrfaGetUserTariffs 
 */
public class RequiredCustomersExPlugin extends UrfaPlugin {
    
    /**
     * The bundle is looked up by this class's fully qualified name; a key missing from it makes
     * getString throw, which inside handleEvent ends as an error event.
     */
    private static final ResourceBundle resource = ResourceBundle.getBundle(RequiredCustomersExPlugin.class.getName());
    private static final Logger LOGGER = Logger.getLogger(RequiredCustomersExPlugin.class);
    /**
     * Block code bits use one hex digit per block level: 0x1 marks the block, 0x2 the
     * recurring-fee flag, 0x4 the prepaid flag, shifted left by 4 bits for each higher level.
     */
    public static final int not_blocked = 0;
    public static final int blocked_0 = 0x01;
    public static final int unabon_0 = 0x02;
    public static final int unprepay_0 = 0x04;
    public static final int blocked_1 = 0x10;
    public static final int unabon_1 = 0x20;
    public static final int unprepay_1 = 0x40;
    public static final int blocked_2 = 0x100;
    public static final int unabon_2 = 0x200;
    public static final int unprepay_2 = 0x400;

    /**
     * Constant identity strings handed out unchanged by getPluginId.
     */
    private static final PluginId pluginId = new PluginId() {
        public String getFile() {
            return "$URL$";
        }
        public String getRevision() {
            return "$Rev$";
        }
        public String getDate() {
            return "$Date$";
        }
    };
    /**
     * The single event id this plugin answers to, returned as-is by getEventIds.
     */
    static EventId[] serviceIds = new EventId[]{
        new EventId("evtaro:user:required_customers1", "1.0")
    };

    @Override
    public void handleEvent(Event event) {
        LOGGER.info("Handle event " + event.getName());
        // Only the presence of get_groups matters, so any value, even false, turns on the two
        // extra per-user calls.
        boolean getGroups = (event.getParameter("get_groups") != null);
        UrfaGetUsersList usersList = new UrfaGetUsersList(urfaConnection);
        UrfaGetUserCount userCount = new UrfaGetUserCount(urfaConnection);
        Transaction tr = new Transaction();
        try {
            // A missing isCard means 0; a non-Integer value fails the cast and is reported through
            // the catch block below.
            int isCard = (event.getParameter("isCard")==null)?0:(Integer)event.getParameter("isCard");
            // The count of users with the same card-user flag becomes the upper bound of the list
            // range.
            userCount.setIsCardUser(isCard);
            userCount.call();
            int start = 0;
            // Range runs from 0 to the count just fetched, so the list call is sized by the
            // preceding count call with the same card flag.
            int end = userCount.getUserCount();
            usersList.setCard_user(isCard);
            usersList.setFrom(start);
            usersList.setTo(end);
            usersList.call();
            for (UrfaGetUsersList.User user : usersList.getUsers()) {
                Event ev = new Event("evtaro:user:customer", "1.0");
                // The id is widened to long for the event, while the int id is still used for the
                // group and tariff calls.
                ev.setParameter("id", (long) user.getId());
                ev.setParameter("login", user.getLogin());
                ev.setParameter("name", user.getFullName());
                ev.setParameter("is_blocked", getBlocked(user.getIsBlocked()));
                // The raw code is kept next to its text so consumers can test the bits themselves.
                ev.setParameter("block_id", user.getIsBlocked());
                ev.setParameter("balance", user.getBalance());
                Vector ip = new Vector();
                Vector mask = new Vector();
                Vector ip_type = new Vector();
                // Nested IP arrays are flattened into three parallel vectors; position i in ip,
                // mask and ip_type describes the same entry.
                for (UrfaGetUsersList.User.Ipgroup2 [] ipGroups : user.getIps()) {
                    for (UrfaGetUsersList.User.Ipgroup2 ipGroup: ipGroups){
                        ip.add(ipGroup.getIp());
                        mask.add(ipGroup.getMask());
                        ip_type.add(ipGroup.getIp_type());
                    }
                }
                ev.setParameter("ip", ip);
                ev.setParameter("mask", mask);
                ev.setParameter("ip_type", ip_type);
                if (getGroups) {
                    // Each user with groups enabled costs two more round trips, one for groups and
                    // one for tariffs.
                    UrfaGetGroupsForUsers groupsForUsers = new UrfaGetGroupsForUsers(urfaConnection);
                    groupsForUsers.setUserId(user.getId());
                    groupsForUsers.call();
                    Vector groups = new Vector();
                    for (UrfaGetGroupsForUsers.Group group : groupsForUsers.getGroups()) {
                        groups.add(group.getGroupId());
                    }
                    ev.setParameter("groups", groups);
                    //услуги и цена
                    UrfaGetUserTariffs userTariffs = new UrfaGetUserTariffs(urfaConnection);
                    userTariffs.setUserID(user.getId());
                    // Tariffs are requested for the user's basic account only.
                    userTariffs.setAccountID(user.getBasicAccount());
                    userTariffs.call();
                    // Like the IP vectors, these three stay index-aligned, one position per tariff
                    // link.
                    Vector tariffs_link = new Vector();
                    Vector tariffs_current = new Vector();
                    Vector tariffs_next = new Vector();
                    for (UrfaGetUserTariffs.Tariff t:userTariffs.getTariffs()){
                        tariffs_link.add(t.getTplink_id());
                        tariffs_current.add(t.getCurrent());
                        tariffs_next.add(t.getNext());
                    }
                    ev.setParameter("tariffs_link", tariffs_link);
                    ev.setParameter("tariffs_current", tariffs_current);
                    ev.setParameter("tariffs_next", tariffs_next);
                }
                tr.addEvent(ev);
            }
            
            if (event.getParameter("mark") != null) {
                // Sent only when the caller supplied a mark, echoing it back; 100 percent because
                // the whole list is built in a single pass.
                Event processing = new Event("evtaro:sys:processing", "1.0");
                processing.setParameter("mark", event.getParameter("mark"));
                processing.setParameter("percent_done", 100.0);
                tr.addEvent(processing);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // A fresh transaction drops any customer events already added, so the listener gets
            // the error alone, never a partial list.
            tr = new Transaction();
            Event ev = new Event("evtaro:sys:error", "1.0");
            ev.setParameter("exception", ex);
            ev.setParameter("description", ex.getMessage());
            ev.setParameter("event", event);
            tr.addEvent(ev);
        }
        // With no users and no mark the transaction is empty and nothing is sent.
        if(tr.getTransactionSize()>0)
            try {
                transactionListener.onTransaction(tr);
        } catch (Exception e) {
            // Listener failures are printed and not rethrown, so handleEvent always returns
            // normally.
            e.printStackTrace();
        }
        
    }

    /**
     * Levels are checked from highest to lowest and the first set block bit wins; lower-level bits
     * are then ignored. Example 0x23: 0x100 and 0x10 are clear, 0x01 is set, so the text is the
     * user block with fee flag true (0x02 set) and prepaid flag false (0x04 clear). The 0x20 bit
     * is ignored because 0x10 is clear.
     */
    private String getBlocked(int bcode) {
        StringBuffer ret = new StringBuffer();
        
        if ((bcode & blocked_2) != 0) {
            ret.append(resource.getString("Admin_block"));
            ret.append(" (").append(resource.getString("Rec_rec_fee")).append("=");
            if ((bcode & unabon_2) != 0) {
                ret.append(resource.getString("true"));
            } else {
                ret.append(resource.getString("false"));                
            }
            ret.append(", ");
            ret.append(resource.getString("Rec_prep_res")+"=");
            if ((bcode & unprepay_2) != 0) {
                ret.append(resource.getString("true")+")");
            } else {
                ret.append(resource.getString("false")+")");  
            }
            return ret.toString();
        }
        if ((bcode & blocked_1) != 0) {
            ret.append(resource.getString("System_block"));
            ret.append(" ("+resource.getString("Rec_rec_fee")+"=");
            if ((bcode & unabon_1) != 0) {
                ret.append(resource.getString("true"));
            } else {
                ret.append(resource.getString("false"));                
            }
            ret.append(", ");
            ret.append(resource.getString("Rec_prep_res")+"=");
            if ((bcode & unprepay_1) != 0) {
                ret.append(resource.getString("true")+")");
            } else {
                ret.append(resource.getString("false")+")");  
            }
            return ret.toString();
        }
        if ((bcode & blocked_0) != 0) {
            ret.append(resource.getString("User_block"));
            ret.append(" ("+resource.getString("Rec_rec_fee")+"=");
            if ((bcode & unabon_0) != 0) {
                ret.append(resource.getString("true"));
            } else {
                ret.append(resource.getString("false"));                
            }
            ret.append(", ");
            ret.append(resource.getString("Rec_prep_res")+"=");
            if ((bcode & unprepay_0) != 0) {
                ret.append(resource.getString("true")+")");
            } else {
                ret.append(resource.getString("false")+")");  
            }
            return ret.toString();
        }
        // Reached when none of 0x1, 0x10 or 0x100 is set, whatever the other bits hold, zero
        // included.
        return resource.getString("not_blocked");
    }

    @Override
    public PluginId getPluginId() {
        // Same shared instance for every plugin object.
        return pluginId;
    }

    @Override
    public EventId[] getEventIds() {
        // Returns the shared static array itself, not a copy.
        return serviceIds;
    }
}
