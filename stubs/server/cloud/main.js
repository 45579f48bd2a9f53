// Cloud code of the replacement backend: only the functions the app calls.
const master = { useMasterKey: true };

function signedIn(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in first');
  return request.user;
}

async function project(request) {
  return new Parse.Query('Project').get(request.params.projectId, master);
}

// Projects whose getFeaturedProjectsKey column is true (searchFeaturedProjects), newest
// descendingKey first, with the include pointer fetched, at most queryLimit of them.
Parse.Cloud.define('newGetProjectsAndMedia', async (request) => {
  const p = request.params;
  const q = new Parse.Query('Project').equalTo(p.getFeaturedProjectsKey, true);
  q.descending(p.descendingKey);
  if (p.include) q.include(p.include);
  q.limit(p.queryLimit || 100);
  return q.find(master);
});

Parse.Cloud.define('likeProject', async (request) => {
  const user = signedIn(request);
  const liked = await project(request);
  const existing = await new Parse.Query('Like').equalTo('likedByUser', user).equalTo('project', liked).first(master);
  if (!existing) {
    const like = new Parse.Object('Like');
    like.set('likedByUser', user);
    like.set('project', liked);
    await like.save(null, master);
  }
  return 'liked';
});

Parse.Cloud.define('unlikeProject', async (request) => {
  const user = signedIn(request);
  const liked = await project(request);
  const likes = await new Parse.Query('Like').equalTo('likedByUser', user).equalTo('project', liked).find(master);
  await Parse.Object.destroyAll(likes, master);
  return 'unliked';
});

Parse.Cloud.define('flagProject', async (request) => {
  const user = signedIn(request);
  const flagged = await project(request);
  const flag = new Parse.Object('FlaggedProjects');
  flag.set('flaggedProject', flagged);
  flag.set('byUser', user);
  flag.set('isByUserAction', true);
  await flag.save(null, master);
  flagged.set('hasBeenFlagged', true);
  await flagged.save(null, master);
  return 'flagged';
});
