/*
 * Runs a fixed sequence of release lookups against a configured search server and prints how many
 * releases each lookup returns, with timings for the larger batch runs. Static server settings and
 * the active profile are set first. One MusicBrainzSearchRelease instance then serves every query
 * in order. The early runs compare single, paired, reordered and repeated AcoustIDs, plus one
 * release-ID lookup. The later runs reuse one fixed batch, change only the numeric arguments of
 * queryByAllOrAcoustId, and list each returned release.
 */
import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBravazaByAcoustid
{
	/**
	 * main declares throws Exception and catches nothing, so a failure in setup or in any query
	 * ends the run and no later query executes.
	 */
	public static void main(String[] args) throws Exception
	{
		// The server address, user agent and three license values go through static setters on
		// BravazaSearchServer, and all of them are set before any query in this method runs.
		BravazaSearchServer.setServer("http://lookup.vendor.example");
		BravazaSearchServer.setUserAgent("SongKong/+12.10  http://www.vendor.example");
		BravazaSearchServer.setLicense1("LICENSE_1_PLACEHOLDER");
		BravazaSearchServer.setLicense2("LICENSE_2_PLACEHOLDER");
		BravazaSearchServer.setLicense3("LICENSE_3_PLACEHOLDER");
		// The profile path joins the platform preferences folder with the profile name that
		// GeneralPreferences returns for fixing songs. switchProfiles then makes that Profile the
		// active one before any search is built.
		Profile profile = new Profile(new File(Platform.getPlatformPreferencesFolder(),	GeneralPreferences.getInstance().getFixSongsProfile()).toPath());
		UserPreferences.switchProfiles(profile);		

		// A single search object is created here and reused for every query below, so all runs go
		// through the same instance.
		MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
		
		// Each comparison starts from a new list, so ids from an earlier query never carry into
		// the next one.
		List<String> batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("61e6ed26-f889-49c1-86d9-18af3dfa073d");
		// The first argument is the same string in every query. The two nulls and the 0 are the
		// arguments that later runs change. getRelease pulls out the release list whose size is
		// printed.
		List<Release> releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println("Query by one acoustid:"+releases.size());

		// The second id is queried alone, giving a count to compare against the paired queries
		// that follow.
		batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println(new Date()+":Query by just second acoustid:"+releases.size());

		// Both single ids are sent together here, and in reverse order in the next block, so the
		// two printed counts show whether the order of the batch changes the result.
		batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("61e6ed26-f889-49c1-86d9-18af3dfa073d");
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println("Query by both acoustid:"+releases.size());

		batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		batchAcoustIds.add("61e6ed26-f889-49c1-86d9-18af3dfa073d");
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println("Query by both acoustid other way round:"+releases.size());

		// One id is added three times, so this count can be compared with the single-id query for
		// the same id to see whether repeated entries change the result.
		batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		batchAcoustIds.add("25a37331-4762-45cb-80c2-96f28b352777");
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println("Query by same acoustid twice:"+releases.size());

		// queryByReleaseId takes release ids rather than AcoustIDs and returns the release list
		// directly, with no getRelease step.
		List<String> releaseIds = new ArrayList<>();
		releaseIds.add("68c46d95-8236-4d32-8a88-6dcfd8312265");
		releases = dsr.queryByReleaseId("fred", releaseIds);
		System.out.println(new Date()+":Query by just releaseid:"+releases.size());
		
		// This batch holds 48 entries, and six ids appear twice, leaving 42 distinct ids. The list
		// is never rebuilt after this, so every remaining query sends this same batch and only the
		// other arguments differ.
		batchAcoustIds = new ArrayList<>();
		batchAcoustIds.add("946ae16d-9a15-4eb6-9af1-27c8df4166fb");
		batchAcoustIds.add("aea149c0-8e94-4ef9-86d1-93efb47de9aa");
		batchAcoustIds.add("86151a21-b3d0-4b5d-a4ec-b3333362105d");
		batchAcoustIds.add("3d2762ec-b7c4-4ca0-abc5-ffe8b074ab24");
		batchAcoustIds.add("f023c591-4ad0-45fa-9682-1e4cf5817c88");
		batchAcoustIds.add("1f873d96-dfa1-4e6f-80ba-c52f1484682d");
		batchAcoustIds.add("f640da42-032d-4a0c-9575-dd36febfc139");
		batchAcoustIds.add("37bf7cc0-1c54-4c14-ac65-6497ccdd5fe3");
		batchAcoustIds.add("28bb80b3-7494-4d15-8040-892457274ed7");
		batchAcoustIds.add("b768d003-46b7-419a-93ab-142b00d8e8a8");
		batchAcoustIds.add("bb5aa869-8341-4273-aa57-1a4d9a094f7e");
		batchAcoustIds.add("8e71becf-01db-4fb7-b953-2f8046c58a4c");
		batchAcoustIds.add("a6358e5e-32d1-471a-b5f3-5d382a1defa0");
		batchAcoustIds.add("84bbfa8d-2946-46bc-acc6-c446a237b245");
		batchAcoustIds.add("213e6ebd-f753-46aa-b4b6-ec2835f75e04");
		batchAcoustIds.add("6870408f-dc2f-4484-9dc5-986364e14bea");
		batchAcoustIds.add("06c530a5-d284-43b6-b16a-b0fa9cf3a7d8");
		batchAcoustIds.add("4e00bf67-413d-49da-81e9-9391a89ea296");
		batchAcoustIds.add("cccc3a74-11f3-4c6e-a41d-acb987260c3c");
		batchAcoustIds.add("283ed1ce-8091-421d-9187-fc59f728b85f");
		batchAcoustIds.add("fd8328a2-5797-4e0c-98cf-c6cbd54613ee");
		batchAcoustIds.add("e58dded3-ebb6-4438-9f7f-88b7fe716e05");
		batchAcoustIds.add("fb614d11-b36e-456b-8dfd-afc668b9220d");
		batchAcoustIds.add("44ce5302-c137-4716-9722-34e19ebd4f53");
		batchAcoustIds.add("33f25023-6e56-4adc-a121-f790449304dc");
		batchAcoustIds.add("5657d330-c8cc-4e13-840d-9509e0c08656");
		batchAcoustIds.add("86151a21-b3d0-4b5d-a4ec-b3333362105d");
		batchAcoustIds.add("680ea36b-b6c2-42b6-8052-d4f3d89afc18");
		batchAcoustIds.add("6bb00643-8808-4770-958d-3448a4abdf9c");
		batchAcoustIds.add("439c4012-3e02-4231-bad1-4795e88d3739");
		batchAcoustIds.add("29bfbbb5-be6a-43db-8083-3330923c0b16");
		batchAcoustIds.add("1a1c2670-70bf-4e7a-a255-d8fd1a52d903");
		batchAcoustIds.add("e5b09be4-0f22-4858-ac5d-182683bb7be1");
		batchAcoustIds.add("437d553d-5561-4b33-bdd7-c13b4c5a12b9");
		batchAcoustIds.add("553552dd-46fa-4b47-afa4-2dfbd8fc6684");
		batchAcoustIds.add("3b5c28a5-d41e-4e37-a219-a298d34f5a6d");
		batchAcoustIds.add("28bb80b3-7494-4d15-8040-892457274ed7");
		batchAcoustIds.add("bb5aa869-8341-4273-aa57-1a4d9a094f7e");
		batchAcoustIds.add("cecc4610-62fe-41d3-b8b4-6f3b3ca8023e");
		batchAcoustIds.add("013aa126-5b15-4614-97d4-c1d4e7666fa8");
		batchAcoustIds.add("c006c71c-de23-4921-9e26-7af39339040e");
		batchAcoustIds.add("84bbfa8d-2946-46bc-acc6-c446a237b245");
		batchAcoustIds.add("b33f963b-51eb-4369-ad7c-e5efa97a19c0");
		batchAcoustIds.add("7a455c56-5ec5-4f10-9ece-60becb36c2f6");
		batchAcoustIds.add("33deface-c8a9-4cf0-977b-d6e917826356");
		batchAcoustIds.add("4e00bf67-413d-49da-81e9-9391a89ea296");
		batchAcoustIds.add("283ed1ce-8091-421d-9187-fc59f728b85f");
		batchAcoustIds.add("4d4286c1-39d0-4937-ac16-5ff476dc44b");
		// The start time is taken before the query, so the elapsed figure covers the query and
		// getRelease but not the release listing printed afterwards.
		Date date = new Date();
		// At this point releases still holds the result of the release-id query, so the start line
		// prints that earlier count, not this batch's.
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// The third argument becomes 53, while the fourth stays null and the fifth stays 0.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, 53, null, 0).getRelease();
		// The elapsed time is the current time minus the start time in milliseconds. For example,
		// a start at 1000 and an end at 1350 prints 350ms.
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		// Each returned release is printed with its id, the artist name ArtistCreditHelper builds
		// from its artist credit, its title, and the track count from ReleaseHelper.
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		// As with every later start line, the count printed here is the size of the previous run's
		// result.
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// This run sends the same batch with 53 for both the third and the fourth argument.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, 53, 53, 0).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// The fourth argument rises to 100, with the third still 53.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, 53, 100, 0).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// The fourth argument rises to 1000. Across these four runs the fourth argument steps
		// through null, 53, 100 and 1000 while the third stays 53.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, 53, 1000, 0).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		// The date variable is reset before each run from here on, so each timing counts only its
		// own query.
		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// Both arguments go back to null and the fifth to 0, the same arguments as the small
		// queries near the top, but now for the full batch. This gives a baseline for the runs
		// that follow.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 0).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		// Here and in the next three runs only the fifth argument changes, stepping through 20,
		// 40, 60 and 80 while the other two stay null.
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 20).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 40).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 60).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}

		date = new Date();
		System.out.println(date+":start:Query by just acoustid, track limit:"+releases.size());
		releases = dsr.queryByAllOrAcoustId("fred", batchAcoustIds, null, null, 80).getRelease();
		System.out.println((new Date().getTime()-date.getTime())+"ms:end:Query by just acoustid, track limit:"+releases.size());
		for(Release release:releases)
		{
			System.out.println("Release:"+release.getId()+":albumArtist:"+ ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":title:"+release.getTitle()+":tracksInRelease:"+ ReleaseHelper.countTracksInRelease(release));
		}
	}
}
