/*
 * Builds the text "<assistant label> is with <leader>" from an assistant's day status. The leader
 * is the non-blank team leader name if there is one, then the team leader id, then the phrase
 * "another team leader".
 */
package com.velroto.android

import com.velroto.android.data.AssistantDayStatus
import com.velroto.android.data.WorkerPersonProfile

internal class StartDayScreenDetailsLabel(
    private val assistantProfilesForSelection: List<WorkerPersonProfile>,
    private val showNames: Boolean,
) : Function1<AssistantDayStatus, CharSequence> {
    override fun invoke(status: AssistantDayStatus): CharSequence {
        // A name made only of spaces counts as missing. For example, name " " with id "TL7" gives
        // "… is with TL7".
        var teamLeaderName = status.teamLeaderName
        if (teamLeaderName != null && teamLeaderName.isNotBlank()) {
            teamLeaderName = status.teamLeaderName
        } else {
            teamLeaderName = null
        }
        var leaderId = status.teamLeaderId
        var leaderName = teamLeaderName
        if (teamLeaderName == null) {
            leaderName = leaderId
        }
        if (leaderName == null) {
            leaderName = "another team leader"
        }
        // The assistant label is built by startDayScreenAssistantLabel, which receives the profile
        // list and the showNames flag.
        return startDayScreenAssistantLabel(assistantProfilesForSelection, showNames, status.assistantId) + " is with " + leaderName
    }
}
