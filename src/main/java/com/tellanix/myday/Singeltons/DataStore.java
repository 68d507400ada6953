/*
 * Keeps one shared in-memory User, loaded through CPM under Keys.USER when the instance is built,
 * plus a bonus list held only in memory.
 */
package com.tellanix.myday.Singeltons;

import com.tellanix.myday.App;
import com.tellanix.myday.entities.Bonus;
import com.tellanix.myday.entities.Keys;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.entities.User;
import com.tellanix.popapplibrary.CPM;

import java.util.ArrayList;

public class DataStore {
	private static DataStore instance;
	private User user;
	private ArrayList<Bonus> bonuses;

	
	public static DataStore getInstance() {
		if (instance == null)
			instance = new DataStore();
		return instance;
	}

	public DataStore() {
		user = CPM.getObject(Keys.USER, User.class, App.getContext());
	}

	public User getUser() {
		return user;
	}

	public void updateUserTicket(Ticket ticket){
		for (int i = 0; i < getUser().tickets.size(); i++) {
			// Replaces the first ticket with a matching Scan.ScanId; without a match nothing
			// changes, and nothing is saved here.
			if(getUser().tickets.get(i).Scan.ScanId==ticket.Scan.ScanId) {
				getUser().tickets.set(i, ticket);
				break;
			}
		}
	}
	public boolean setUser(User user) {
				this.user = user;
				// The field is set before saving, so getUser returns the new user even if the save
				// result is false.
				return CPM.putObject(Keys.USER, user, App.getContext());

	}

	public void setBonuses(ArrayList<Bonus> bonuses) {
		this.bonuses = bonuses;
	}

	public ArrayList<Bonus> getBonuses() {
		return bonuses;
	}
}
