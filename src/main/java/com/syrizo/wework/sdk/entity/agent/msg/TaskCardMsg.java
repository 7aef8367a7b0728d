/*
 * Agent message that carries an interactive task card under the JSON key "interactive_taskcard".
 * Equality and hashing are built from the card and the AgentMsgBase state.
 */
package com.syrizo.wework.sdk.entity.agent.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.msg.TaskCard;

/**
 * @description 任务卡片消息
 */
public class TaskCardMsg extends AgentMsgBase {

	private static final long serialVersionUID = 1L;

	/** 任务卡片消息 */
	@JsonProperty("interactive_taskcard")
	private TaskCard taskCard;

	public TaskCard getTaskCard() {
		return taskCard;
	}

	/**
	 * Reading and writing both use "interactive_taskcard" rather than the field name.
	 */
	@JsonProperty("interactive_taskcard")
	public void setTaskCard(TaskCard taskCard) {
		this.taskCard = taskCard;
	}

	@Override
	public String toString() {
		return "TaskCardMsg(taskCard=" + this.getTaskCard() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof TaskCardMsg)) return false;
		final TaskCardMsg other = (TaskCardMsg) o;
		if (!other.canEqual((Object) this)) return false;
		// Base-class state is checked first, so differing inherited values return false before the
		// card is compared.
		if (!super.equals(o)) return false;
		final Object this$taskCard = this.getTaskCard();
		final Object other$taskCard = other.getTaskCard();
		if (this$taskCard == null ? other$taskCard != null : !this$taskCard.equals(other$taskCard))
			return false;
		return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
		return other instanceof TaskCardMsg;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final Object $taskCard = this.getTaskCard();
		// The base hash is multiplied by 59, and a null card then contributes 43.
		result = result * PRIME + ($taskCard == null ? 43 : $taskCard.hashCode());
		return result;
	}


}
