/*
 * Agent message that carries a list of articles wrapped in the nested MpNew type under the JSON
 * key "mpnews". The outer class maps that key and combines its base-class state with the wrapper
 * in equals and hashCode. MpNew compares and hashes only its article list. Two messages therefore
 * match when both the base state and the article lists match element by element.
 */
package com.syrizo.wework.sdk.entity.agent.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.msg.MpArticle;

import java.util.List;

public class MpNewMsg extends AgentMsgBase {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("mpnews")
	private MpNew mpNews;

	public MpNew getMpNews() {
		return mpNews;
	}

	@JsonProperty("mpnews")
	public void setMpNews(MpNew mpNews) {
		this.mpNews = mpNews;
	}

	@Override
	public String toString() {
		return "MpNewMsg(mpNews=" + this.getMpNews() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof MpNewMsg)) return false;
		final MpNewMsg other = (MpNewMsg) o;
		if (!other.canEqual((Object) this)) return false;
		if (!super.equals(o)) return false;
		final Object this$mpNews = this.getMpNews();
		final Object other$mpNews = other.getMpNews();
		if (this$mpNews == null ? other$mpNews != null : !this$mpNews.equals(other$mpNews))
			return false;
		return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
		return other instanceof MpNewMsg;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final Object $mpNews = this.getMpNews();
		result = result * PRIME + ($mpNews == null ? 43 : $mpNews.hashCode());
		return result;
	}

	/**
	 * Carries no Jackson annotations, so the articles property is bound through the getter and
	 * setter names and uses the key "articles".
	 */
	public static class MpNew {
		/** 图文消息列表 */
		List<MpArticle> articles;

		public List<MpArticle> getArticles() {
			return articles;
		}

		public void setArticles(List<MpArticle> articles) {
			this.articles = articles;
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof MpNew)) return false;
			final MpNew other = (MpNew) o;
			// Uses the same canEqual check as the outer class, but there is no superclass state to
			// compare here.
			if (!other.canEqual((Object) this)) return false;
			final Object this$articles = this.getArticles();
			final Object other$articles = other.getArticles();
			if (this$articles == null ? other$articles != null : !this$articles.equals(other$articles))
				return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof MpNew;
		}

		@Override
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final Object $articles = this.getArticles();
			// Starts from 1 rather than from a super hash, so a null list gives 1*59+43 = 102.
			result = result * PRIME + ($articles == null ? 43 : $articles.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "MpNewMsg.MpNew(articles=" + this.getArticles() + ")";
		}
	}
}
