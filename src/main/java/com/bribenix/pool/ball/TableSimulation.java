/*
 * Runs an event-driven pool table simulation for each frame and drives an automatic shot. In phase
 * 2, update fills the shared static timeTable with time-to-impact for each ball against the other
 * balls, the cushion segments and the pockets. It advances all balls to the earliest event,
 * resolves that event, and refreshes only the affected rows until the frame's time is used up.
 * Rolling, spin and friction are then integrated, and the Board rules are told about contacts,
 * cushion hits, pocketed balls, stops and timeouts. initialize must run after bind, so that the
 * rules can size and fill the balls, cushions, pockets and particle pools that update relies on.
 */
package com.bribenix.pool.ball;

import android.util.Log;

import com.bribenix.pool.scene.GameScene;
import com.privalor.basket.RenderNode;
import com.privalor.basket.Scene;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.particle.StaticImageParticle;

// 프레임별 물리 시뮬레이션 오케스트레이터
public final class TableSimulation extends ClipLayer {
	/**
	 * Passed to each pocket quad that initialize creates; no code here assigns it after the
	 * declaration.
	 */
	private com.privalor.basket.graphics.Texture textureRef = null;
	/**
	 * Rules object: it supplies counts, textures, layout and the shot planner, and it receives
	 * every physics and timer notification from update.
	 */
	private Board gameRules;
	/**
	 * Overlay visibility from the last frame; the target overlays are rebuilt only when the newly
	 * computed value differs from this one.
	 */
	private boolean wasActive;
	/**
	 * In phase 2 update runs the physics, strike acts only in phase 1, and phase 3 makes the
	 * automatic shot move the cue ball before aiming.
	 */
	public GameState matchState;

	public Ball[] balls; // 당구공 시뮬레이션 객체 (0번이 큐볼)
	public StaticImageParticle ballSprites; // 공 위치에서 약간 어긋나게 붙는 파티클
	public StaticImageParticle tableSprites; // 공 중심에 붙는 파티클
	public StaticImageParticle sparkSprites; // 배치 가능 표시 오버레이 파티클
	/**
	 * Segments with start and end points; their speed field caps how much side spin a bounce can
	 * turn into sideways velocity.
	 */
	private Velocity[] cushions; // 쿠션 반사 선분
	private TexturedQuad[] pockets; // 구멍

	// 물리 루프 이벤트 타입
	private static final int HIT_NONE = -1;
	/**
	 * These codes are also the first index into timeTable, so slots 0 to 3 must keep these values.
	 */
	private static final int HIT_BALL_BALL = 0;
	private static final int HIT_BALL_CUSHION = 1;
	private static final int HIT_BALL_POCKET = 2;
	// 구멍에 끌려 들어간 공이 구멍 중심에 도달
	private static final int HIT_BALL_ALIGN = 3;

	/**
	 * The meaning of the pair depends on the event: two ball indices, a ball and a cushion index,
	 * a ball and a pocket index, or a ball and 0 for an alignment. They are static, so every
	 * instance shares them.
	 */
	private static int pairFirst, pairSecond, eventType;
	/**
	 * contactX/contactY are the outputs of ballCushionTime. hitX/hitY hold the stored contact
	 * point of the cushion event that won the earliest-event search.
	 */
	private static float contactX, contactY, hitX, hitY;

	/**
	 * Scratch rotation that is reused for each ball, so the frame loop allocates no quaternions.
	 */
	private static Quaternion tmpRotation = new Quaternion();

	// 이벤트 타이밍 테이블 [이벤트][볼A][볼B] (4, 5는 쿠션 접촉점 좌표)
	private static float[][][] timeTable = new float[6][30][30];

	// 공 사이의 충돌 시간 계산
	private static float ballBallTime(Ball b1, Ball b2) {
		// Moving into one ball's frame turns the two discs into a single ray from a point against
		// a circle whose radius is the sum of both radii.
		return rayCircleTime(b1.x - b2.x, b1.y - b2.y, b1.velocityX - b2.velocityX, b1.velocityY - b2.velocityY, b1.radius + b2.radius);
	}

	// 공과 쿠션 선분; 충돌 지점은 contactX, contactY에 저장
	private static float ballCushionTime(Ball ball, Velocity seg) {
		// Tests three ways of touching the segment (each endpoint as a point, and the segment
		// interior) and keeps the earliest; contactX/contactY end up holding the matching touch
		// point.
		float x1 = seg.getStartX();
		float y1 = seg.getStartY();
		float x2 = seg.getEndX();
		float y2 = seg.getEndY();
		// An endpoint is hit when the ball centre comes within one radius of it.
		float bestTime = rayCircleTime(ball.x - x1, ball.y - y1, ball.velocityX, ball.velocityY, ball.radius);
		contactX = x1;
		contactY = y1;
		float tEnd = rayCircleTime(ball.x - x2, ball.y - y2, ball.velocityX, ball.velocityY, ball.radius);
		if (tEnd < bestTime) {
			bestTime = tEnd;
			contactX = x2;
			contactY = y2;
		}
		float segmentLen = MathUtil.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		float dirX = (x2 - x1) / segmentLen;
		float dirY = (y2 - y1) / segmentLen;
		// 진행 방향 쪽 법선 오프셋 계산
		float offX = ball.radius * dirY;
		float offY = (-dirX) * ball.radius;
		// The offset is flipped so that it points along the motion, making centre+offset the
		// leading edge of the ball, which is the part that can touch the segment interior.
		if (ball.velocityX * offX + ball.velocityY * offY < 0.0f) {
			offX = -offX;
			offY = -offY;
		}
		float centerX = ball.x + offX;
		float centerY = ball.y + offY;
		float relX = x1 - centerX;
		float relY = y1 - centerY;
		// 선분을 오프셋 공의 경로와 교차시킴
		float dv = ball.velocityX * dirY - ball.velocityY * dirX;
		// 3600 is the no-event sentinel used throughout the time table.
		float tMid = 3600.0f;
		// When the motion is almost parallel to the segment, the cross product is near zero and no
		// interior hit is recorded.
		if (!(Math.abs(dv) < 0.001)) {
			float nd = relX * dirY - relY * dirX;
			// nt is when the leading edge crosses the segment's line; mx projects that crossing
			// onto the segment, and the hit is kept only if it falls between 0 and segmentLen.
			float nt = nd / dv;
			if (nt > 0.0f) {
				float mx = (ball.velocityX * nt - relX) * dirX + (ball.velocityY * nt - relY) * dirY;
				if (0.0f <= mx && mx <= segmentLen) tMid = nt;
			}
		}
		// 더 빠른 충돌을 채택
		if (tMid < bestTime) {
			// The stored contact is the leading edge moved forward by tMid, so it lies on the
			// segment; the cushion response later builds its normal from this point to the ball
			// centre.
			bestTime = tMid;
			// 히트 포인트 미리 계산
			contactX = ball.velocityX * tMid + centerX;
			contactY = ball.velocityY * tMid + centerY;
		}
		return bestTime;
	}

	// 공과 구멍 사이의 충돌 시간 계산
	private static float ballPocketTime(Ball ball, TexturedQuad hole) {
		// A free ball is captured when its centre comes within half the pocket radius. A ball
		// already captured by this pocket aligns when it comes within 2% of that distance,
		// returning 0 when it is already inside (0.0004 is 0.02 squared). Example: pocket radius
		// 100 gives capture at 50 and alignment at 1.
		float dx = ball.x - hole.getX();
		float dy = ball.y - hole.getY();
		float vx = ball.velocityX;
		float vy = ball.velocityY;
		float maxD = hole.getRadius() * 0.5f;
		return hole == ball.pocket ? dx * dx + dy * dy <= maxD * maxD * 0.0004f ? 0.0f : rayCircleTime(dx, dy, vx, vy, maxD * 0.02f) : rayCircleTime(dx, dy, vx, vy, maxD);
	}

	// 타이밍 테이블에서 한 공의 모든 이벤트 쌍 새로고침
	private void updatePairTimes(int ballIdx, int skipBall) {
		// Recomputes every timeTable entry for one ball after that ball's velocity changed.
		// Entries against skipBall are set to the sentinel, and the caller overwrites them; -1
		// skips no ball.
		if (ballIdx < 0 || ballIdx >= this.balls.length) return;
		for (int i = 0; i < this.balls.length; i++) {
			// Ball-ball times are written to both [a][b] and [b][a], so the table stays symmetric.
			if (i != skipBall && this.balls[i].isEnabled() && this.balls[i].active && this.balls[ballIdx].active) timeTable[0][ballIdx][i] = timeTable[0][i][ballIdx] = ballBallTime(balls[ballIdx], balls[i]);
			else timeTable[0][ballIdx][i] = timeTable[0][i][ballIdx] = 3600.0f;
		}
		for (int i = 0; i < this.cushions.length; i++) {
			if (!this.cushions[i].isEnabled()) timeTable[1][ballIdx][i] = 3600.0f;
			else {
				timeTable[1][ballIdx][i] = ballCushionTime(balls[ballIdx], cushions[i]);
				timeTable[4][ballIdx][i] = contactX;
				timeTable[5][ballIdx][i] = contactY;
			}
		}
		// A captured ball only tracks its alignment time in slot 3, column 0; free balls track one
		// capture time per pocket in slot 2.
		if (balls[ballIdx].pocket != null) timeTable[3][ballIdx][0] = ballPocketTime(balls[ballIdx], balls[ballIdx].pocket);
		else for (int i = 0; i < this.pockets.length; i++) if (!this.pockets[i].isEnabled()) timeTable[2][ballIdx][i] = 3600.0f;
		else timeTable[2][ballIdx][i] = ballPocketTime(balls[ballIdx], pockets[i]);
	}

	// 조준 방향 광선이 점 주변 원에 닿는 거리; 없으면 0
	private static float rayCircleExit(float originX, float originY, float dirX, float dirY, float radius) {
		// Returns 0 when the dot product of the first pair with the second is negative or when the
		// discriminant is negative; otherwise it returns the smaller root of the quadratic built
		// from these terms.
		float dp = dirX * originX + dirY * originY;
		if (dp < 0.0F) return 0.0F;
		float r2 = originX * originX + originY * originY;
		float c = dirX * dirX + dirY * dirY - radius * radius;
		float d = dp * 2.0F;
		float disc = d * d - c * (4.0F * r2);
		return disc < 0.0F ? 0.0F : (d - MathUtil.sqrt(disc)) / (2.0F * r2);
	}

	// 조준선이 선분과 만나는 거리; 선분 밖이면 0
	private static float segmentHitTime(float originX, float originY, float dirX, float dirY, float rayX, float rayY, float segLen) {
		// t is where the ray crosses the line through the segment. The result is 0 when they are
		// nearly parallel or when a positive crossing falls outside 0..segLen; a negative t is
		// returned unchanged, and callers discard it by accepting only values of 1 or more.
		float vxy = rayX * dirY - rayY * dirX;
		float oxy = originX * dirY - originY * dirX;
		if (Math.abs(vxy) < 0.001) return 0.0F;
		float t = oxy / vxy;
		if (t > 0.0F) {
			float mx = (t * rayX - originX) * dirX + (t * rayY - originY) * dirY;
			if (mx < 0.0F || mx > segLen) t = 0.0F;
		}
		return t;
	}

	// 조준 방향으로 큐볼이 처음 부딪히기까지의 거리
	public final float cueClearance(float angleRad) {
		// Takes the minimum over the enabled cushions and the other active balls. 4340 means
		// nothing was hit, and candidates below 1 are ignored as misses or contacts at the start.
		Ball cb = this.balls[0];
		float ca = MathUtil.cos(angleRad);
		float sa = MathUtil.sin(angleRad);
		float clr = 4340.0F;
		for (int ci = 0; ci < this.cushions.length; ci++) {
			if (!this.cushions[ci].isEnabled()) continue;
			Velocity seg = this.cushions[ci];
			float sx = seg.getStartX(), sy = seg.getStartY();
			float ex = seg.getEndX(), ey = seg.getEndY();
			float best = 4340.0F;
			float start1 = rayCircleExit(ca, sa, sx - cb.x, sy - cb.y, cb.radius);
			if (start1 >= 1.0F) best = Math.min(4340.0F, start1);
			float start2 = rayCircleExit(ca, sa, ex - cb.x, ey - cb.y, cb.radius);
			if (start2 >= 1.0F) best = Math.min(best, start2);
			float segX = ex - sx, segY = ey - sy;
			float segLen = MathUtil.sqrt(segX * segX + segY * segY);
			// Segments shorter than 1 unit skip the test against the offset lines and fall back to
			// the endpoint result.
			if (!(segLen < 1.0F)) {
				float unitX = segX / segLen, unitY = segY / segLen;
				float offX = cb.radius * unitY, offY = (-unitX) * cb.radius;
				// Two copies of the cue ball centre, shifted one radius to either side of the
				// segment direction, so either side of the cue ball can graze the segment.
				float off1X = cb.x - offX, off1Y = cb.y - offY;
				float off2X = cb.x + offX, off2Y = cb.y + offY;
				float mid = segmentHitTime(sx - off1X, sy - off1Y, unitX, unitY, ca, sa, segLen);
				float end = segmentHitTime(sx - off2X, sy - off2Y, unitX, unitY, ca, sa, segLen);
				if (mid >= 1.0F) best = Math.min(best, mid);
				if (end >= 1.0F) best = Math.min(best, end);
			} else best = start2;
			if (best < clr && best >= 1.0F) clr = best;
		}
		for (int bi = 0; bi < this.balls.length; bi++) {
			// Skips the cue ball itself and inactive balls; the combined radius treats the cue
			// ball as touching when centres are radius+radius apart.
			if (bi == 0 || !this.balls[bi].active) continue;
			float px = this.balls[bi].x - cb.x, py = this.balls[bi].y - cb.y;
			float hit = rayCircleExit(ca, sa, px, py, this.balls[bi].radius + cb.radius);
			if (hit < clr && hit >= 1.0F) clr = hit;
		}
		return clr;
	}

	// 원의 광선; 가장 가까운 앞쪽 교차 매개변수 반환, 없으면 3600
	private static float rayCircleTime(float relX, float relY, float velX, float velY, float rSum) {
		// Solves |rel + vel·t| = rSum as a·t² − bb·t + c = 0 and takes the smaller root. Example:
		// rel (200,0), vel (−100,0), rSum 94.3 gives a=10000, bb=40000, c≈31107.5, √disc≈18860,
		// t≈1.057.
		float a = velX * velX + velY * velY;
		float bb = -2.0f * (relX * velX + relY * velY);
		float c = relX * relX + relY * relY - rSum * rSum;
		if (a < 0.001f) return 3600.0f;
		// c near zero or below means the circles already overlap, and bb>0 means they are closing,
		// so the event is due now.
		if (c <= 0.001f && bb > 0.0f) return 0.0f;
		float disc = bb * bb - 4.0f * a * c;
		// A tangent or missing path, or a root at or behind the start, yields the 3600 sentinel
		// rather than a time.
		if (disc <= 0.001f) return 3600.0f;
		float t = (bb - MathUtil.sqrt(disc)) / (2.0f * a);
		return t <= 0.001f ? 3600.0f : t;
	}

	// 모든 공을 델타만큼 적분; 드롭된 볼은 건너뜀
	private void integrateBalls(float delta) {
		// Free balls move in straight lines; balls captured by a pocket are first steered toward
		// its centre. Disabled and inactive balls stay where they are.
		for (int i = 0; i < this.balls.length; i++) {
			Ball ball = this.balls[i];
			if (!ball.isEnabled() || !ball.active) continue;
			if (ball.pocket != null) {
				TexturedQuad g = ball.pocket;
				float gx = g.getX(), gy = g.getY();
				float dx = gx - ball.x, dy = gy - ball.y;
				float sq = dx * dx + dy * dy;
				float dist = MathUtil.sqrt(sq);
				float ux = dx / dist, uy = dy / dist;
				// The pull grows with the step: at delta 0.016 it adds 28.8 units/s toward the
				// centre.
				float accel = 0.5f * delta * 3600.0f;
				float proj = ux * ball.velocityX + uy * ball.velocityY;
				// 구멍에서 멀어지는 속도 성분 제거
				if (proj < 0.0f) {
					ball.velocityX -= proj * ux;
					ball.velocityY -= proj * uy;
				}
				// 지수 감쇠 + 구멍 중심으로 가속
				float damp = 1.0f - 5.0f * delta;
				// The damping factor is 1−5·delta, so a 0.016 s step keeps 92% of the speed.
				ball.velocityX *= damp;
				ball.velocityY *= damp;
				ball.velocityX += accel * ux;
				ball.velocityY += accel * uy;
				// 구멍 중심을 지나치지 않도록 속도 제한
				float vsq = ball.velocityX * ball.velocityX + ball.velocityY * ball.velocityY;
				float pull = vsq * delta * delta;
				// pull is the squared distance this step would travel and sq is the squared
				// distance to the centre. Scaling by their ratio makes the ball stop short of the
				// centre: distance 10 with travel 20 gives f=0.25, so it travels 5.
				if (pull > sq) {
					float f = sq / pull;
					ball.velocityX *= f;
					ball.velocityY *= f;
				}
			}
			ball.x += ball.velocityX * delta;
			ball.y += ball.velocityY * delta;
		}
	}

	// 매 프레임 당구공 파티클 이미터를 현재 물리 위치에 동기화
	private void syncSprites() {
		// Emitters are taken from the pools only for active, enabled balls and are returned
		// otherwise, so pool slots (30 per pool) follow the number of balls on the table.
		for (int n = 0; n < this.balls.length; n++) {
			Ball b = balls[n];
			if (b.isEnabled() && b.active) {
				if (b.emitterA == null) {
					b.emitterA = ballSprites.obtain();
					b.emitterA.width = b.emitterA.height = b.radius * 1.25f;
				}
				if (b.emitterB == null) {
					b.emitterB = tableSprites.obtain();
					b.emitterB.width = b.emitterB.height = b.radius;
					b.emitterB.alpha = 0.8f;
				}
				// Emitter A sits slightly offset from the ball (0.2 and 0.25 radius); emitter B is
				// centred on it.
				b.emitterA.x = b.x + 0.2f * b.radius;
				b.emitterA.y = b.y + 0.25f * b.radius;
				b.emitterB.x = b.x;
				b.emitterB.y = b.y;
			} else {
				if (b.emitterA != null) {
					ballSprites.free(b.emitterA.index);
					b.emitterA = null;
				}
				if (b.emitterB != null) {
					tableSprites.free(b.emitterB.index);
					b.emitterB = null;
				}
			}
		}
	}

	// 생성
	public TableSimulation(Scene context) {
		// Arrays and pools stay null until initialize; the two bracket nodes are built here so
		// that initialize can add them around the balls.
		super(context);
		this.gameRules = null;
		this.balls = null;
		this.matchState = null;
		this.cushions = null;
		this.pockets = null;
		this.ballSprites = null;
		this.tableSprites = null;
		this.sparkSprites = null;
		this.wasActive = false;
		this.stateEnabler = new StateEnabler(this);
		this.stateDisabler = new StateDisabler(this);
		this.started = false;
	}

	/**
	 * Added in initialize just before and just after the ball nodes.
	 */
	private RenderNode stateEnabler;
	private RenderNode stateDisabler;

	/**
	 * Set by updateAim on its first call; cleared after a strike, by initialize and by
	 * resetPositions, which makes the next updateAim plan a new shot.
	 */
	public boolean started; // 자동 샷 진행 중 여부


	// 소멸 — 참조 해제
	@Override
	public final void release() {
		// gameRules is kept, so a later initialize rebuilds the arrays and pools from the same
		// rules.
		this.balls = null;
		this.matchState = null;
		this.cushions = null;
		this.pockets = null;
		this.ballSprites = null;
		this.tableSprites = null;
		this.sparkSprites = null;
		super.release();
	}

	// 규칙 객체를 연결하고 상태를 초기화
	public final void bind(Board map) {
		this.gameRules = map;
		// release runs after the rules are stored; this clears any old table while keeping the new
		// rules for initialize.
		this.release();
		layoutTable();
	}

	// 당구대의 시뮬레이션 공간 위치와 스케일을 설정
	public final void layoutTable() {
		// Uses one uniform scale that fits a 2810×1530 table into the layer; width 1405 and height
		// 1530 give min(0.5, 1.0)=0.5.
		float s = Math.min(width / 2810.0F, height / 1530.0F);
		this.scaleX = this.scaleY = s;
		this.clipLeft = offsetX - width / 2.0F;
		this.clipTop = offsetY - height / 2.0F;
	}

	// 프레임 갱신: 물리, 타이머, 오버레이
	@Override
	public final void update(long elapsed) {
		// Without a state or while hidden, nothing is simulated, but super.update still runs
		// below.
		if (this.isVisible() && this.matchState != null) {
			switch (this.matchState.phase) {
				case 2:
					// elapsed is in milliseconds; physics runs in seconds.
					float dt = 0.001f * elapsed;
					// The first pass builds the whole table from scratch; later passes in the same
					// frame update it incrementally.
					boolean moving = true;
					float tMin = 3600.0f;
					eventType = HIT_NONE;
					float remaining = dt;
					// Each pass finds the earliest event, integrates to it, resolves it, and
					// continues until the event lies beyond the time remaining in the frame.
					while (true) {
						if (moving) {
							for (int i = 0; i < this.balls.length; i++) {
								// Rows of removed balls are set to the sentinel so that they never
								// win the search.
								if (!this.balls[i].isEnabled() || !this.balls[i].active) {
									for (int j = 0; j < i; j++) {
										timeTable[0][i][j] = timeTable[0][j][i] = 3600.0f;
									}
									for (int j = 0; j < this.cushions.length; j++) {
										timeTable[1][i][j] = 3600.0f;
									}
									for (int j = 0; j < this.pockets.length; j++) {
										timeTable[2][i][j] = 3600.0f;
									}
									timeTable[3][i][0] = 3600.0f;
									continue;
								}
								// 공 대 공 시간
								for (int j = 0; j < i; j++) {
									if (this.balls[j].isEnabled() && this.balls[j].active) timeTable[0][i][j] = timeTable[0][j][i] = ballBallTime(balls[i], balls[j]);
									else timeTable[0][i][j] = timeTable[0][j][i] = 3600.0f;
								}
								// 공 대 쿠션 시간
								for (int j = 0; j < this.cushions.length; j++) {
									if (!this.cushions[j].isEnabled()) timeTable[1][i][j] = 3600.0f;
									else {
										timeTable[1][i][j] = ballCushionTime(balls[i], cushions[j]);
										timeTable[4][i][j] = contactX;
										timeTable[5][i][j] = contactY;
									}
								}
								// 공 대 구멍 시간
								if (balls[i].pocket != null) timeTable[3][i][0] = ballPocketTime(balls[i], balls[i].pocket);
								else for (int j = 0; j < this.pockets.length; j++) if (!this.pockets[j].isEnabled())
									timeTable[2][i][j] = 3600.0f;
								else timeTable[2][i][j] = ballPocketTime(balls[i], pockets[j]);
							}
						} else {
							// 경과 시간을 모든 활성 이벤트 시간에서 뺌
							for (int i = 0; i < this.balls.length; i++) {
								// 모든 공이 관련된 모든 이벤트에서 tMin 뺌
								for (int j = 0; j < i; j++) {
									// All stored times are relative to now, so advancing by tMin
									// shifts every entry.
									timeTable[0][i][j] -= tMin;
								}

								for (int j = 0; j < this.cushions.length; j++) {
									timeTable[1][i][j] -= tMin;
								}
								// 구멍 관련 이벤트에서 tMin 뺌
								if (this.balls[i].pocket != null) timeTable[3][i][0] -= tMin;
								else for (int j = 0; j < this.pockets.length; j++)
									timeTable[2][i][j] -= tMin;
							}
							// 가장 빠른 이벤트와 관련된 시간만 재계산
							//    - tMin은 이미 모든 관련 이벤트에서 빼짐
							if (eventType == HIT_BALL_BALL) {
								// Both balls changed velocity, so both rows are rebuilt. The
								// resolved pair is reset so that the contact, which is exactly at
								// touching distance, cannot fire again at time 0.
								updatePairTimes(pairFirst, pairSecond);
								updatePairTimes(pairSecond, pairFirst);
								// 쌍 타이머를 3600에 재설정 (updatePairTimes는 상대 공을 건너뜀)
								timeTable[0][pairFirst][pairSecond] = timeTable[0][pairSecond][pairFirst] = 3600.0f;
							} else {
								// Only one ball changed. After a pocket capture this ball now
								// fills slot 3, so the slot 2 entry being reset here is no longer
								// read for it.
								updatePairTimes(pairFirst, -1);
								// 처리된 이벤트 타이머 재설정
								timeTable[eventType][pairFirst][pairSecond] = 3600.0f;
							}
						}
						// 가장 빠른 이벤트 찾기
						tMin = 3600.0f;
						// The comparison is strict, so on a tie the entry scanned first wins:
						// lower ball index, then ball, cushion, pocket order.
						for (int i = 0; i < this.balls.length; i++) {
							for (int j = 0; j < i; j++) {
								// Only the lower triangle j<i is scanned, because ball-ball
								// entries are symmetric.
								if (timeTable[0][i][j] < tMin) {
									tMin = timeTable[0][i][j];
									eventType = HIT_BALL_BALL;
									pairFirst = i;
									pairSecond = j;
								}
							}
							for (int j = 0; j < this.cushions.length; j++) {
								if (timeTable[1][i][j] < tMin) {
									tMin = timeTable[1][i][j];
									eventType = HIT_BALL_CUSHION;
									pairFirst = i;
									pairSecond = j;
									hitX = timeTable[4][i][j];
									hitY = timeTable[5][i][j];
								}
							}
							if (this.balls[i].pocket != null) {
								if (timeTable[3][i][0] < tMin) {
									tMin = timeTable[3][i][0];
									eventType = HIT_BALL_ALIGN;
									pairFirst = i;
									pairSecond = 0;
								}
							} else {
								for (int j = 0; j < this.pockets.length; j++) {
									if (!(timeTable[2][i][j] < tMin)) continue;
									tMin = timeTable[2][i][j];
									eventType = HIT_BALL_POCKET;
									pairFirst = i;
									pairSecond = j;
								}
							}
						}
						// 이벤트가 먼 경우 잔여 시간을 모두 소비
						if (tMin >= remaining) {
							// The table is left stale here, but the next frame starts with
							// moving=true and rebuilds it.
							integrateBalls(remaining);
							break;
						}
						// 이벤트 시점까지 진행 후 처리
						remaining -= tMin;
						// Later passes in this frame use the incremental branch above.
						moving = false;
						// Events that are due now (0 or near 0) are resolved without moving the
						// balls.
						if (tMin > 0.001f) integrateBalls(tMin);
						if (eventType == HIT_BALL_BALL) {
							// 운동량 교환 공 충돌
							Ball ballA = balls[pairFirst];
							Ball ballB = balls[pairSecond];
							// Equal-mass elastic exchange along the line of centres. A moving 300
							// head-on into a stationary B gives impulse 300: A stops and B leaves
							// at 300, with sound volume 0.3.
							float dx = ballB.x - ballA.x;
							float dy = ballB.y - ballA.y;
							float dist = MathUtil.sqrt(dx * dx + dy * dy);
							float nx = dx / dist;
							float ny = dy / dist;
							float impulse = (ballA.velocityX * nx + ballA.velocityY * ny) - (ballB.velocityX * nx + ballB.velocityY * ny);
							com.privalor.basket.audio.SoundPlayer.play(0, Math.min(0.001f * impulse, 1.0f));
							ballA.velocityX -= impulse * nx;
							ballA.velocityY -= impulse * ny;
							ballB.velocityX += impulse * nx;
							ballB.velocityY += impulse * ny;
							gameRules.onContact(matchState, pairFirst, pairSecond, balls);
						} else if (eventType == HIT_BALL_CUSHION) {
							// 쿠션 반사
							Ball ball = balls[pairFirst];
							Velocity seg = cushions[pairSecond];
							// The normal runs from the stored contact point to the ball centre;
							// only motion into the cushion (dp<0) is reflected.
							float dx = ball.x - hitX, dy = ball.y - hitY;
							float dist = MathUtil.sqrt(dx * dx + dy * dy);
							float nx = dx / dist, ny = dy / dist;
							float dp = ball.velocityX * nx + ball.velocityY * ny;
							// 법선 속도 반사
							if (dp < 0.0F) {
								com.privalor.basket.audio.SoundPlayer.play(1, Math.min(-0.0001f * dp, 1.0f));
								// Adding −2·dp along the normal flips the normal component of
								// velocity.
								float refl = -2.0F * dp;
								ball.velocityX += refl * nx;
								ball.velocityY += refl * ny;
								// 회전이 충분하면 회전 일부를 쿠션 방향 속도로 변환
								float angVel = 47.15F * ball.sideSpin; // 선속도 = 각속도 * 반경
								// When side spin times the radius reaches the cushion's speed, a
								// fixed kick of that speed is added along the tangent (−ny, nx)
								// with the spin's sign, and the matching amount is removed from
								// sideSpin.
								if (Math.abs(angVel) >= seg.speed) {
									float kick = angVel > 0.0F ? seg.speed : -seg.speed;
									ball.velocityX -= ny * kick;
									ball.velocityY += nx * kick;
									ball.sideSpin -= kick * 1.5811388F / 47.15F;
								}
								// 반사 시 속도와 회전 손실
								ball.velocityX *= 0.8f;
								ball.velocityY *= 0.8f;
								ball.sideSpin *= 0.5f;
								// Forward spin becomes half its difference from the new velocity.
								ball.spinX = (ball.spinX - ball.velocityX) * 0.5f;
								ball.spinY = (ball.spinY - ball.velocityY) * 0.5f;
							}
							// Called for every cushion event, including the ones with no inward
							// motion that were not reflected.
							gameRules.onCushionHit(matchState);
						} else if (eventType == HIT_BALL_POCKET) {
							// 공이 구멍에 끌려 들어가기 시작
							balls[pairFirst].pocket = pockets[pairSecond];
						} else if (eventType == HIT_BALL_ALIGN) {
							// 공이 구멍에 빠짐
							Ball ball = balls[pairFirst];
							// The ball is snapped to the pocket centre and deactivated; when the
							// rules report it as kept, it is given to the scene as the current
							// player's ball.
							TexturedQuad rec = balls[pairFirst].pocket;
							ball.x = rec.getX();
							ball.y = rec.getY();
							ball.active = false;
							ball.reset();
							ball.fadeTimer = 500L;
							com.privalor.basket.audio.SoundPlayer.play(2, 1.0f);
							if (gameRules.ballPocketed(matchState, ball.number, balls)) {
								((GameScene) target).addBall(matchState.currentPlayer, ball);
							}
						}
					}
					// 모든 공의 회전 및 모멘트 감쇠 적분
					boolean rolling = false;
					// Friction and rotation use the whole frame dt after all events. rolling stays
					// true while anything moves or spins, while a ball is held by a pocket, or
					// while an enabled ball is inactive.
					for (int i = 0; i < this.balls.length; i++) {
						Ball ball = balls[i];
						if (!ball.isEnabled() || !ball.active) {
							if (ball.isEnabled() && !ball.active) rolling = true;
							continue;
						}
						if (ball.pocket != null) rolling = true;
						// 현재 유지된 각속도로 회전 적분
						float v = MathUtil.sqrt(ball.spinX * ball.spinX + ball.spinY * ball.spinY);
						if (v > 1.0F) {
							// The axis (spinY, −spinX) is perpendicular to the spin vector in the
							// table plane, and the angle is speed·dt. The new rotation is applied
							// on top of the current orientation.
							tmpRotation.setAxisAngle(v * dt, ball.spinY, -ball.spinX, 0.0F);
							tmpRotation.multiply(ball.orientation);
							ball.orientation.set(tmpRotation);
						}
						// 세로축 회전 적분
						tmpRotation.setAxisAngle(ball.sideSpin * dt, 0.0F, 0.0F, 1.0F);
						tmpRotation.multiply(ball.orientation);
						ball.orientation.set(tmpRotation);
						// 테이블 경계를 초과하는 볼을 반대쪽으로 래핑 (토로이드 테이블)
						if (ball.x < -2810.0F * 0.5f) ball.x += 2810.0F;
						// A ball past any edge of the 2810×1530 area re-enters from the opposite
						// side.
						if (ball.y < -1530.0F * 0.5f) ball.y += 1530.0F;
						if (ball.x > 2810.0F * 0.5f) ball.x -= 2810.0F;
						if (ball.y > 1530.0F * 0.5f) ball.y -= 1530.0F;
						// 미끄럼 마찰 — 미끄러짐이 멈추면 구름 상태로 전환
						float sx = ball.spinX + ball.velocityX;
						float sy = ball.spinY + ball.velocityY;
						// Slip is spin plus velocity; a ball rolls cleanly when spin = −velocity.
						float s = MathUtil.sqrt(sx * sx + sy * sy);
						// Each slipping step removes 1500·dt from velocity and 1.5811388 times
						// that from spin along the slip, cutting slip by 2.5811388·1500·dt. When
						// slip is smaller than that, spin is locked to −velocity.
						if (s > 1500.0F * dt * 2.5811388F) {
							float ux = sx * (1500.0F / s);
							float uy = (1500.0F / s) * sy;
							ball.velocityX -= ux * dt;
							ball.velocityY -= uy * dt;
							ball.spinX -= ux * dt * 1.5811388F;
							ball.spinY -= uy * dt * 1.5811388F;
							rolling = true;
						} else {
							ball.spinX = -ball.velocityX;
							ball.spinY = -ball.velocityY;
						}
						// 돌림 회전 감쇠
						if (Math.abs(ball.sideSpin) > 225.00002F * dt) {
							// Side spin decays linearly at 225 per second until it reaches zero.
							float dec = 225.00002F * dt;
							if (ball.sideSpin < 0.0F) ball.sideSpin += dec;
							else ball.sideSpin -= dec;
							rolling = true;
						} else ball.sideSpin = 0.0F;
						// 구름 마찰로 선속도 감쇠
						v = MathUtil.sqrt(ball.velocityX * ball.velocityX + ball.velocityY * ball.velocityY);
						// Rolling friction removes 100·dt of speed and adds the same amount to
						// spin, which leaves slip unchanged. Below that threshold the velocity is
						// folded into spin and the ball stops.
						if (v > 100.0F * dt) {
							float ux = ball.velocityX * (100.0F / v) * dt;
							float uy = ball.velocityY * (100.0F / v) * dt;
							ball.velocityX -= ux;
							ball.velocityY -= uy;
							ball.spinX += ux;
							ball.spinY += uy;
							rolling = true;
						} else {
							ball.spinX += ball.velocityX;
							ball.spinY += ball.velocityY;
							ball.velocityX = ball.velocityY = 0.0F;
						}
						// 누적 오차를 막기 위해 회전 정규화
						Quaternion q = ball.orientation;
						// Orientation is multiplied every frame, so the quaternion is rescaled to
						// unit length to stop drift.
						float nq = 1.0f / MathUtil.sqrt(q.a * q.a + q.b * q.b + q.c * q.c + q.d * q.d);
						q.a *= nq;
						q.b *= nq;
						q.c *= nq;
						q.d *= nq;
					}
					// 모든 공이 멈추면 샷 종료 처리
					if (!rolling) {
						Log.d("Pool", "Stopped");
						// This call repeats every frame while phase stays 2 and nothing is
						// rolling.
						this.gameRules.onBallsStopped(matchState, balls);
					}
					syncSprites(); // 모든 물리 적분 후 파티클 이미터 갱신
					break;
				default:
					break;
			}
			// 턴 타이머 진행
			if (this.matchState.playable) {
				// If timeLeft goes negative, the overshoot is taken back out of both counters.
				// With 10 left and 16 elapsed, the counters gain 10, timeLeft becomes 0, and
				// onTimeUp is called; it is called again each later frame while the state stays
				// playable.
				this.matchState.elapsed += elapsed;
				this.matchState.totalElapsed += elapsed;
				this.matchState.timeLeft -= elapsed;
				if (this.matchState.timeLeft < 0) {
					this.matchState.elapsed += this.matchState.timeLeft;
					this.matchState.totalElapsed += this.matchState.timeLeft;
					this.matchState.timeLeft = 0;
					// 시간 초과 통지
					this.gameRules.onTimeUp(this.matchState);
				}
			}
			// 배치 가능 표시 오버레이 동기화
			boolean active = this.gameRules.marksTargets(this.matchState) &&
					(this.matchState.phase == 1 || this.matchState.phase == 3);
			// Legality is evaluated only when visibility flips, so later changes in the targets
			// show up only on the next flip.
			if (active != this.wasActive) {
				this.wasActive = active;
				for (int i = 0; i < this.balls.length; i++) {
					boolean canSpawn = this.wasActive && this.balls[i].active && this.gameRules.isLegalTarget(this.matchState, this.balls, i);
					Ball ball = this.balls[i];
					if (!canSpawn) {
						// 오버레이 숨김
						if (ball.headParticle != null) {
							sparkSprites.free(ball.headParticle.index);
							ball.headParticle = null;
						}
						if (ball.tailParticle != null) {
							sparkSprites.free(ball.tailParticle.index);
							ball.tailParticle = null;
						}
					} else {
						// 오버레이 표시
						if (ball.headParticle == null) ball.headParticle = sparkSprites.obtain();
						if (ball.tailParticle == null) ball.tailParticle = sparkSprites.obtain();
						// The outer ring is 4 radii wide and the inner one 2.05; both start fully
						// transparent.
						float d = ball.radius * 4.0F;
						ball.headParticle.width = ball.headParticle.height = d;
						d = ball.radius * 2.05F;
						ball.tailParticle.width = ball.tailParticle.height = d;
						ball.headParticle.alpha = ball.tailParticle.alpha = 0.0F;
					}
				}
			}
		}
		// The base layer is updated on every call, visible or not.
		super.update(elapsed);
	}

	// 테이블 객체 생성 및 초기화
	public final void initialize() {
		// Without rules this only releases. Otherwise existing arrays and pools are reused (the
		// pools are reset), and the rules get the cushion, pocket and ball arrays again on each
		// call.
		if (this.gameRules == null) {
			this.release();
		} else {
			// 공 파티클 준비
			if (this.ballSprites == null) {
				this.ballSprites = new StaticImageParticle(30, this.gameRules.getShadowTexture());
				add(ballSprites);
			} else ballSprites.reset();
			if (this.cushions == null) {
				this.cushions = new Velocity[this.gameRules.getCushionCount()];
				for (int i = 0; i < this.cushions.length; i++) this.cushions[i] = new Velocity();
			}
			// 쿠션 선분을 다시 바인딩
			this.gameRules.setCushions(this.cushions);
			if (this.pockets == null) {
				this.pockets = new TexturedQuad[this.gameRules.getPocketCount()];
				for (int i = 0; i < this.pockets.length; i++) this.pockets[i] = new TexturedQuad(this.textureRef);
			}
			// 구멍 정보 다시 설정
			this.gameRules.setPockets(this.pockets);
			add(stateEnabler);
			if (this.balls == null) {
				// timeTable is 30×30, so the ball, cushion and pocket counts must each stay at 30
				// or below.
				this.balls = new Ball[this.gameRules.getBallCount()];
				for (int i = 0; i < this.balls.length; i++) {
					this.balls[i] = new Ball(this.gameRules.getTexture(i));
					this.balls[i].number = i;
					// This radius matches the 47.15 used by strike and by the spin kick in the
					// cushion response.
					this.balls[i].radius = 47.15F;
					add(balls[i]);
				}
			}
			add(stateDisabler);
			gameRules.setBalls(balls);
			if (this.tableSprites == null) {
				this.tableSprites = new StaticImageParticle(30, this.gameRules.getShineTexture());
				add(tableSprites);
			} else tableSprites.reset();
			if (this.sparkSprites == null) {
				this.sparkSprites = new StaticImageParticle(60, this.gameRules.getRingTexture());
				add(sparkSprites);
			} else sparkSprites.reset();
			// The state object is fetched once and then reinitialised by the rules on each call.
			if (this.matchState == null) this.matchState = this.gameRules.getState();
			this.gameRules.initState(this.matchState);
			syncSprites();
			this.wasActive = false;
		}
		// 자동 샷 상태 초기화
		this.started = false;
		this.aimer = null;
	}


	// 공 배치를 다시 적용
	public final void resetPositions() {
		// The rules get the ball array again and restore the rack; the sprites are moved to the
		// new positions at once.
		this.gameRules.setBalls(this.balls);
		this.gameRules.rerack(this.matchState, this.balls);
		syncSprites();
		this.started = false;
	}

	// 조준 단계로 전환
	public final void resetState() {
		this.matchState.phase = 1;
	}

	/**
	 * Planner for the current automatic shot; it is null outside one.
	 */
	private Stepper aimer;
	/**
	 * Automatic shot steps: 0 waits, 1 turns the aim, 2 charges power, 3 slides the cue ball to
	 * its placement spot.
	 */
	private int aimState;
	private long delayMs;
	public float power, angle;

	// 자동 샷 진행: 대기, 조준, 힘 충전, 큐볼 이동
	public final void updateAim(long dt) {
		// The first call picks a placement or a shot from the planner and starts a 500 ms wait;
		// later calls advance the state machine by dt milliseconds.
		if (!this.started) {
			this.started = true;
			// 자동 샷 계획 시작
			this.aimer = this.gameRules.getPlanner();
			if (this.matchState.phase == 3) {
				this.aimer.planPlacement(this.matchState, this.balls);
			} else {
				this.aimer.planShot(this.matchState, this.balls);
			}
			this.aimState = 0; // 시작 지연
			this.delayMs = 500L;
			this.power = 0.0F;
		} else {
			float s = dt * 0.001f; // seconds
			// 현재 aim 상태에 따라 선택됨
			switch (this.aimState) {
				case 0:
					this.delayMs -= dt;
					if (this.delayMs < 0L) {
						if (this.matchState.phase == 3) {
							this.aimState = 3;
							break;
						}
						this.aimState = 1;
					}
					break;
				// 목표 각도로 조준선 회전
				case 1:
					// The difference is wrapped into −180..180: a target of 350 with an angle of
					// 10 gives 340, which becomes −20.
					float diff = this.aimer.getAngle() - this.angle;
					if (diff < -180.0F) diff += 360.0F;
					if (diff > 180.0F) diff -= 360.0F;
					float ad = Math.abs(diff);
					// Far from the target the aim turns at 150 degrees per second; if this step
					// would pass the 10-degree band, it stops exactly 10 degrees short instead.
					if (ad > 11.0f) {
						float s2 = s;
						if ((ad - 10.0f) / 150.0f < s2) this.angle = this.aimer.getAngle() - diff / ad * 10.0f;
						else this.angle += s2 * (diff / ad * 150.0f);
					} else if (ad > 1.0f) {
						// Between 1 and 11 degrees each step closes 2·s of the gap, with s capped
						// at 0.25; at s=0.016 that is 3.2%.
						float s2 = s;
						if (s2 > 0.25f) s2 = 0.25f;
						this.angle = this.aimer.getAngle() - (1.0F - s2 * 2.0F) * diff;
					} else if (ad > 0.1f) {
						this.angle += diff < 0.0f ? -0.02F : 0.02F;
					} else {
						// delayMs is already negative when states 0 or 3 hand over here, so this
						// branch finishes the aim on its first entry.
						this.delayMs -= dt;
						if (this.delayMs < 0L) {
							this.angle = this.aimer.getAngle();
							this.aimState = 2;
						} else this.angle = this.aimer.getAngle();
					}
					break;
				case 2: // 목표 세기까지 힘 충전
					// Power rises by 4000 per second and may overshoot the target by one step. The
					// strike carries no spin offsets, and clearing started lets the next call plan
					// again.
					if (this.power < this.aimer.getPower())
						this.power += s * 4000.0F;
					else {
						this.strike(this.power, 0.0F, 0.0F, this.angle);
						this.started = false;
						this.aimer = null;
					}
					break;
				// 큐볼을 목표 위치로 이동
				case 3: {
					float tx = this.aimer.getSpotX();
					float ty = this.aimer.getSpotY();
					Ball cue = this.balls[0];
					float gx = tx - cue.x;
					float gy = ty - cue.y;
					float gd = MathUtil.sqrt(gx * gx + gy * gy);
					// The cue ball moves 1 unit per millisecond and snaps onto the spot when it is
					// closer than one step, then aiming starts in phase 1.
					float step = dt * 1.0F;
					if (gd < step) {
						// 배치 모드 완료
						this.matchState.phase = 1;
						this.aimState = 1;
						cue.x = tx;
						cue.y = ty;
					} else {
						float inv = step / gd;
						cue.x += gx * inv;
						cue.y += gy * inv;
					}
					// 이동 중 공 파티클 갱신
					if (cue.emitterA == null) {
						cue.emitterA = this.ballSprites.obtain();
						cue.emitterA.width = cue.emitterA.height = cue.radius * 1.25f;
					}
					if (cue.emitterB == null) {
						cue.emitterB = this.tableSprites.obtain();
						cue.emitterB.width = cue.emitterB.height = cue.radius;
						cue.emitterB.alpha = 0.8f;
					}
					cue.emitterA.x = cue.x + 0.2f * cue.radius;
					cue.emitterA.y = cue.y + 0.25f * cue.radius;
					cue.emitterB.x = cue.x;
					cue.emitterB.y = cue.y;
				}
				break;
			}
		}
	}

	// 큐볼에 타격 속도와 회전 부여
	public final void strike(float force, float offsetX, float offsetY, float angleDeg) {
		// Outside phase 1 the call only logs. offsetY turns the force into forward spin along the
		// shot, and offsetX, divided by the ball radius, becomes side spin.
		Log.d("Pool", "Clicking with strength:" + force + ", angle=" + angleDeg);
		if (this.matchState.phase == 1) {
			Ball cue = this.balls[0];
			float cos = MathUtil.cos(angleDeg);
			float sin = MathUtil.sin(angleDeg);
			cue.velocityX = force * cos;
			cue.velocityY = force * sin;
			float spin = force * offsetY;
			cue.spinX = cos * spin;
			cue.spinY = spin * sin;
			cue.sideSpin = -force * offsetX / 47.15F;
			this.gameRules.onShot(this.matchState);
			com.privalor.basket.audio.SoundPlayer.play(3, Math.min(1.0F, 0.001F * force));
		}
	}

}
