// Stand-in for Play Games, which no registry here serves: only what GoogleConnector calls. Its
// screens are plain intents, and what a player submits or unlocks is kept per account id.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	/** account id -> leaderboard id -> best score */
	public static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
	/** account id -> unlocked achievement ids */
	public static final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(account.getId());
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account.getId());
	}

	public static final class LeaderboardsClient {
		private final String player;

		LeaderboardsClient(String player) {
			this.player = player;
		}

		public Task<Intent> getAllLeaderboardsIntent() {
			return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
		}

		public void submitScore(String leaderboardId, long score) {
			if (!scores.containsKey(player))
				scores.put(player, new HashMap<String, Long>());
			Long best = scores.get(player).get(leaderboardId);
			scores.get(player).put(leaderboardId, best == null ? score : Math.max(best, score));
		}
	}

	public static final class AchievementsClient {
		private final String player;

		AchievementsClient(String player) {
			this.player = player;
		}

		public Task<Intent> getAchievementsIntent() {
			return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
		}

		public void unlock(String achievementId) {
			if (!unlocked.containsKey(player))
				unlocked.put(player, new HashSet<String>());
			unlocked.get(player).add(achievementId);
		}
	}
}
