package com.baidu.weiwenda.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.model.AnswerModel;
import com.baidu.weiwenda.model.AskModel;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.QuestionDetailModel;
import com.baidu.weiwenda.model.QuestionReplyModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A question goes round the stand-in through the app's controllers: asked, pushed to a user of its
 * audience, answered, and counted in the asker's result.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInRoundTripTest
{
	private AppDriver d;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
	}

	@After
	public void tearDown()
	{
		d.close();
	}

	@Test
	public void askedQuestionIsPushedAnsweredAndCounted() throws Exception
	{
		AppDriver.Account asker = d.user("asker", 1, 2), she = d.user("she", 2, 1), he = d.user("he", 1, 1);

		// asked as AskActivity.commitQuestion does: the picture in the camera cache, women aged 1 or 2
		d.signIn(asker);
		AskController ask = AskController.newInstance(d.app);
		String picture = ask.getCameraCachePath();
		Files.write(new File(picture).toPath(), AppDriver.jpeg(320, 240));
		AskModel am = new AskModel();
		am.mCid = 1;
		am.mRecSex = ask.getSexParam(AskController.SEND_PEOPLE_FEMALE);
		am.mRecAge = ask.getAgeParam(AskController.SEND_PEOPLE_AGE_1 | AskController.SEND_PEOPLE_AGE_2);
		am.mRecUids = ask.getFriendParam(null);
		am.mIsAllFriends = ask.getFriendAllParam(null);
		am.mImageFile = picture;
		am.mContent = "Red or blue?";
		AtomicInteger qid = new AtomicInteger(-1);
		ask.commitQuestion(am, (result, id) -> qid.set(result == AskController.SUCCESS ? id : -2));
		d.waitFor("the question posted", () -> qid.get() != -1);

		// a man is outside the audience: the engine pauses with no question (508)
		AtomicInteger state = new AtomicInteger(-1);
		AtomicBoolean ready = new AtomicBoolean();
		QuestionCacheEngine engine = QuestionCacheEngine.getInstance(d.app);
		engine.addCallback(new QuestionCacheEngine.Callback()
		{
			public void isReady()
			{
				ready.set(true);
			}

			public void notifyState(int s)
			{
				state.set(s);
			}
		});
		d.signIn(he);
		engine.startWork();
		d.waitFor("no question for him", () -> state.get() == QuestionCacheEngine.STATE_PAUSED_NO_QUE);
		assertFalse(ready.get());
		assertNull(engine.consumeQuestion(null));

		// the next user, as after logout (MainTabActivity.onDestroy) and login (startWork); the old
		// loader must end before startWork clears the stop flag, or it keeps loading beside the new one
		Field loader = QuestionCacheEngine.class.getDeclaredField("mLoadThread");
		loader.setAccessible(true);
		Thread old = (Thread) loader.get(engine);
		engine.releaseWork();
		old.join(5000);
		d.signIn(she);
		engine.startWork();
		d.waitFor("her pushed question", ready::get);
		CacheEntry ce = engine.consumeQuestion(null);
		assertEquals(qid.get(), ce.mPqm.mQid);
		assertEquals("Red or blue?", ce.mPqm.mContent);
		assertEquals(Long.parseLong(asker.uid), ce.mPqm.mUid);
		// the picture the engine fetched is the one AskRequestAdapter uploaded (compressed in place)
		assertArrayEquals(Files.readAllBytes(new File(picture).toPath()),
				Files.readAllBytes(new File(ce.mImageFile).toPath()));

		// she votes good with a comment, as HomeAnswerView.voteGood does
		AnswerModel reply = new AnswerModel();
		reply.mContent = "Blue";
		reply.mQid = ce.mPqm.mQid;
		reply.mOpinion = AnswerModel.OPINION_GOOD;
		reply.mFri = 0;
		SubmitController submit = SubmitController.newInstance(d.app);
		AsyncTask<?, ?, ?> task = submit.mTasks.get(submit.submitResult(reply));
		d.waitFor("the reply sent", () -> task.getStatus() == AsyncTask.Status.FINISHED);

		// the asker's result detail, as ResultActivity.getNextReplyDatas asks for it
		d.signIn(asker);
		AtomicReference<QuestionDetailModel> detail = new AtomicReference<>();
		ResultController.newInstance(d.app).startGetQuestionDetail(qid.get(), 0, 20,
				(errorNo, qdm) -> detail.set(errorNo == ResultController.GET_DATA_SUCCESS ? qdm : new QuestionDetailModel()));
		d.waitFor("the question detail", () -> detail.get() != null);
		QuestionDetailModel qdm = detail.get();
		assertEquals(1, qdm.mQuestionDetail.mSupport);
		assertEquals(0, qdm.mQuestionDetail.mOppose + qdm.mQuestionDetail.mNoidea);
		assertEquals(1, qdm.mReplyCount);
		QuestionReplyModel r = qdm.mReplys.get(0);
		assertEquals(Long.parseLong(she.uid), r.mUid);
		assertEquals(QuestionReplyModel.OPINION_GOOD, r.mOpinion);
		assertEquals("Blue", r.mContent);
	}
}
