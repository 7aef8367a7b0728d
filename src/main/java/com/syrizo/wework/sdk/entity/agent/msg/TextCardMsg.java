/*
 * Agent message that carries a text card under the JSON key "textcard". Equality and hashing are
 * built from the card and the AgentMsgBase state, while the text form shows only the card.
 */
package com.syrizo.wework.sdk.entity.agent.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.msg.TextCard;

/**
 * @description 文本卡片消息
 */
public class TextCardMsg extends AgentMsgBase{

	private static final long serialVersionUID = 1L;
	
	/** 文本卡片消息 */
	@JsonProperty("textcard")
	private TextCard textCard;

	public TextCard getTextCard() {
		return textCard;
	}

	/**
	 * The same name is used for reading and writing, so the output key is "textcard", not
	 * textCard.
	 */
	@JsonProperty("textcard")
	public void setTextCard(TextCard textCard) {
		this.textCard = textCard;
	}

	@Override
	public String toString() {
		return "TextCardMsg(textCard=" + this.getTextCard() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof TextCardMsg)) return false;
		final TextCardMsg other = (TextCardMsg) o;
		// The other object's canEqual is consulted, so a subclass that narrows canEqual stays
		// unequal to a plain TextCardMsg.
		if (!other.canEqual((Object) this)) return false;
		if (!super.equals(o)) return false;
		final Object this$textCard = this.getTextCard();
		final Object other$textCard = other.getTextCard();
		if (this$textCard == null ? other$textCard != null : !this$textCard.equals(other$textCard))
			return false;
		return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
		return other instanceof TextCardMsg;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final Object $textCard = this.getTextCard();
		// A null card adds 43 to the base hash times 59.
		result = result * PRIME + ($textCard == null ? 43 : $textCard.hashCode());
		return result;
	}
	
}
