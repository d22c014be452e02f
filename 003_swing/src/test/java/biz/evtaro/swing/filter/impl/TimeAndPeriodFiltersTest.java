/*
 * Checks the time filters, whose begin and end dates come from their time spans, and the period
 * filter, which moves discount periods between an available and a selected table. Setting dates
 * before any span is added throws IllegalStateException, and adding the first span applies it at
 * once. Periods are kept by id, so adding one with a known id replaces the earlier one. Groups are
 * kept once; adding one to an empty list selects it, and removing it leaves no selection.
 */
package biz.evtaro.swing.filter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import biz.evtaro.control.entities.DiscountPeriod;
import biz.evtaro.control.entities.Group;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class TimeAndPeriodFiltersTest {
	private static final long DAY = 86400000L;

	/** Span fixing the begin date one day before the end date */
	private static final TimeSpan LAST_DAY = new TimeSpan("Last day") {
		public Date from(Date from, Date to) {
			return new Date(to.getTime() - DAY);
		}
		public Date to(Date from, Date to) {
			return to;
		}
		// The begin date is derived from the end date, so only the end is reported as enabled.
		public boolean fromEnabled() {
			return false;
		}
		public boolean toEnabled() {
			return true;
		}
	};

	@Test
	void spansDriveTheDatesAndCreateFires() {
		TimeFilterImpl filter = new TimeFilterImpl();
		// With no span yet, dates cannot be set.
		assertThrows(IllegalStateException.class, () -> filter.setDate(new Date(0), new Date(DAY)));
		// The first span applies at once: begin becomes end minus one day.
		filter.addTimeSpan(LAST_DAY);
		Date to = filter.getEndDate();
		assertEquals(to.getTime() - DAY, filter.getBeginDate().getTime());

		filter.addTimeSpan(new Manual("Manual"));
		// After a Manual span is added, the dates given are kept exactly.
		filter.setDate(new Date(0), new Date(5 * DAY));
		assertEquals(new Date(0), filter.getBeginDate());
		assertEquals(new Date(5 * DAY), filter.getEndDate());

		List<Object> created = new ArrayList<Object>();
		filter.addActionListener(e -> created.add(e));
		// Pressing the filter's button tells each listener once.
		filter.getButton().doClick(0);
		assertEquals(1, created.size());

		TimeGroupFilterImpl groupFilter = new TimeGroupFilterImpl();
		groupFilter.addTimeSpan(LAST_DAY);
		Group group = new Group("Group");
		groupFilter.addGroup(group);
		// The first group added becomes the selected one, and the span still sets begin one day
		// before end.
		assertSame(group, groupFilter.getSelectedGroup());
		assertEquals(groupFilter.getEndDate().getTime() - DAY, groupFilter.getBeginDate().getTime());
	}

	@Test
	void periodsMoveBetweenTablesAndGroupsAreKeptOnce() {
		PeriodGroupFilterImpl filter = new PeriodGroupFilterImpl();
		DiscountPeriod first = new DiscountPeriod(1, new Date(0), new Date(DAY));
		DiscountPeriod second = new DiscountPeriod(2, new Date(DAY), new Date(2 * DAY));
		filter.addPeriod(first);
		filter.addPeriod(second);
		// Id 1 again, so it replaces first: two rows stay, and its later stop date of three days
		// shows up after >> below.
		filter.addPeriod(new DiscountPeriod(1, new Date(0), new Date(3 * DAY)));
		TablePanelImpl available = Components.all(filter, TablePanelImpl.class).get(0);
		assertEquals(2, available.getTableModel().getRowCount());

		// Row 1 holds second, in order of adding, so > moves just it.
		available.getTable().setRowSelectionInterval(1, 1);
		Components.click(filter, ">");
		assertEquals(List.of(second), filter.getSelectedPeriods());
		Components.click(filter, ">>");
		// Moving all brings first's replacement, stop date 3 days, next to second, stop date 2
		// days.
		assertEquals(Set.of(new Date(2 * DAY), new Date(3 * DAY)), filter.getSelectedPeriods().stream().map(p -> p.stop_date).collect(Collectors.toSet()));
		Components.click(filter, "<<");
		assertEquals(List.of(), filter.getSelectedPeriods());
		// After <<, second is back among the available periods, so removing it leaves one row.
		filter.removePeriod(second);
		assertEquals(1, available.getTableModel().getRowCount());

		Group group = new Group("Group");
		filter.addGroup(group);
		// A repeated group is listed once.
		filter.addGroup(group);
		assertEquals(1, Components.all(filter, JComboBox.class).get(0).getItemCount());
		assertSame(group, filter.getSelectedGroup());
		filter.removeGroup(group);
		assertNull(filter.getSelectedGroup());
	}
}
