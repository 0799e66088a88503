import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All renderer state is static, so every instance shares what initRenderer builds.
 */
class GameCanvas extends Canvas implements Runnable
{

    public static int mode;
    private static int  		frame2;
    
	private static byte[] dirAfter =
	{	
		0x1E,0x00,0x05,
		0x1E,0x02,0x04,
		0x1F,0x01,0x04,
		0x1F,0x03,0x05
	};
	
    private static int[]   		cur;
    private static int    		velocity;
    private static boolean       colour;
    public static boolean     	prepared = false;
    private static float[] coords = new float[3];
    private static float barx = 0.0f;
    private static float target = 0.0f;
    // marker images: [team colour][direction]
    private static Image[][] players = new Image[3][8];
    private static int viewPoint = 0;
    private static Vector3D justice;
    private static Light winstate;
    private static FigureLayout vect2;
    private static Effect3D effect;
    private static AffineTrans layout;
    private static int[] markerParams = new int[4];
    private static int[] markerOffset = new int[4];
    private static int shadowFormat;
    private static int[] offset;
    private static int[] home;
    private static int[] off;
    private static int[] tipvector;
    private static short[][] srcShorts = new short[2][];
    private static AffineTrans netTrans = new AffineTrans();
    private static AffineTrans bar = new AffineTrans();
    private static AffineTrans beat = new AffineTrans();
    private static AffineTrans trans = new AffineTrans();
    private static AffineTrans sceneTrans = new AffineTrans();
    private static AffineTrans tempTrans = new AffineTrans();
    private static Texture tex_composite;
    private static Figure figure_pitch;
    private static Texture tex_pitch;
    private static Figure ballFig;
    private static FigureLayout vii;
    private static AffineTrans br2;
    private static int goalFormat;
    private static int[] srcInts;
    private static int[] srcIntsOpposite;
    private static int[] mesh;
    private static int[] mesh_normals;
    private static int[] color;
    private static int netFormat;
    private static int[] netVerts;
    private static int[] netVertsOpposite;
    private static int[] netCoords;
    private static int[] netNormals;
    private static int[] netColors;
    private static Figure crowdfig;
    private static AffineTrans crowdTrans;
    private static Figure figure_dirt;
    private static Figure figure_lines;
    private static Vector3D tP = new Vector3D();
    private static float[] matrix = new float[16];
    
    public static void initRenderer(int gm)
    {
    	try
	    {
    		barx = 22.5f;
    		// Converts 22.5 degrees to radians before tan, so barx becomes about 0.4142 and target
    		// about 88 / 0.4142 = 212.5.
    		barx = (float)Math.tan(barx * 0.01745328f);
    		target = 88.0f / barx;
    		
    		vect2 = new FigureLayout();
    		layout = new AffineTrans();
    		effect = new Effect3D();
    		
    		loadPlayers();
	    			
	    	effect.setShadingType(0);
	    	effect.setTransparency(true);
	    	
    		layout.setIdentity();
    		vect2.setAffineTrans(layout);
    		// 512 of the 4096 units per turn is 45 degrees, half of which is the 22.5 degrees used
    		// for target above.
    		vect2.setPerspective(1,0x1000,512);
    		// The projection centre is (88, 110); 88 is the same value divided by barx to get
    		// target.
    		vect2.setCenter(0x58,0x6e);
    		
    		justice = new Vector3D(0,0,0x1000);
    		// Direction along +z with unit length 0x1000, directional intensity 0 and ambient
    		// 0x1000.
    		winstate = new Light(justice,0,0x1000);
    		
    		// Must load before loadCrowd, loadLines, loadDirt and loadBall, which all set this
    		// texture on their figures.
    		tex_composite = new Texture("/composite.bmp",true);
    		
    		loadPitch();
    		loadCrowd();
    		loadMarkers();
    		loadGoal();
    		loadLines();
    		loadDirt();
    		loadBall();
    		
    		initParticles();
    		
    		// Replaces the transforms made at class load, so each call starts from new objects.
    		netTrans = new AffineTrans();
    		bar = new AffineTrans();
	 		beat = new AffineTrans();
	 		trans = new AffineTrans();
	 		sceneTrans = new AffineTrans();
	 		tempTrans = new AffineTrans();
    	}
    	catch(Exception ex)
    	{
    		// An exception reaching here, such as from the composite texture, skips every later
    		// load and leaves those fields null.
    		System.out.println("error in initG3D");
    	}
    }
    
    private static void loadPlayers()
    {    	
    	try
    	{
    		shadowFormat = 0x05001010;
    		offset = new int[]{0,0,0};
    		home = new int[]{8,8,0,64,0,0,64,0};
    		off = new int[]{0,0,0x1000};
    		tipvector = new int[]{0xffffff};
    		
    		srcShorts[0] = loadShorts("/shadows01.bin",612);
    		srcShorts[1] = loadShorts("/shadows02.bin",612);
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadPlayers "+e);
    	}

    	// Runs whether or not the shadow tables loaded.
    	System.gc();
    }
    
    private static void loadPitch()
    {
		byte[] bPitch = new byte[4580];

    	try
    	{		
    		tex_pitch = new Texture("/pitch.bmp",true);
    	    byte[] pitchData = loadBytes("/pitch.mbac", 4580);
    		figure_pitch = new Figure(pitchData);
    		figure_pitch.setTexture(tex_pitch);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadPitch = "+et);
    	}
    }
    
    private static void loadGoal()
    {
    	try
    	{
    		goalFormat = 0x04002010;
    			
    		// 16 vertices of three ints each, x then y then z; every third index starting at 1 is
    		// y.
    		srcInts = new int[48];

    		srcInts[0] = 120;
    		srcInts[1] = 0;
    		srcInts[2] = 90;
    		srcInts[3] = 120;
    		srcInts[4] = 0;
    		srcInts[5] = 0;
    		srcInts[6] = 120;
    		srcInts[7] = 90;
    		srcInts[8] = 0;
    		srcInts[9] = 120;
    		srcInts[10] = 90;
    		srcInts[11] = 90;
    		srcInts[12] = 120;
    		srcInts[13] = 90;
    		srcInts[14] = 90;
    		srcInts[15] = 120;
    		srcInts[16] = 90;
    		srcInts[17] = 0;

    		srcInts[18] = -120;
    		srcInts[19] = 90;
    		srcInts[20] = 0;
    		srcInts[21] = -120;
    		srcInts[22] = 90;
    		srcInts[23] = 90;
    		srcInts[24] = -120;
    		srcInts[25] = 90;
    		srcInts[26] = 90;
    		srcInts[27] = -120;
    		srcInts[28] = 90;
    		srcInts[29] = 0;
    		srcInts[30] = -120;
    		srcInts[31] = 0;
    		srcInts[32] = 0;
    		srcInts[33] = -120;
    		srcInts[34] = 0;
    		srcInts[35] = 90;
    		srcInts[36] = -120;
    		srcInts[37] = 0;
    		srcInts[38] = 90;
    		srcInts[39] = 120;
    		srcInts[40] = 0;
    		srcInts[41] = 90;
    		srcInts[42] = 120;
    		srcInts[43] = 90;
    		srcInts[44] = 90;
    		srcInts[45] = -120;
    		srcInts[46] = 90;
    		srcInts[47] = 90;
    		
    		// second goal: same vertices mirrored on y
    		srcIntsOpposite = new int[48];
    		// The copy reads srcInts before the 960 shift below; reversing the two loops would put
    		// y at -y - 1920 instead of -y - 960.
    		for(int i = 0; i < 48; i++)
    		{
    			srcIntsOpposite[i] = srcInts[i];
    			if(i % 3 == 1)
    			{
    				srcIntsOpposite[i] = -srcIntsOpposite[i];
    			}
    		}
    		
    		// move both goals out to the ends of the pitch
    		for(int i = 0; i < 48; i++)
    		{
    			if(i % 3 == 1)
    			{
    				srcIntsOpposite[i] -= 960;
    				srcInts[i] += 960;
    			}
    		}
	 		
	 		// Four normals of unit length 0x1000, three ints each.
	 		mesh_normals = new int[12];
	 		
	 		mesh_normals [0] = 0x1000;
	 		mesh_normals [1] = 0;
	 		mesh_normals [2] = 0;
	 		
	 		mesh_normals [3] = 0;
	 		mesh_normals [4] = 0x1000;
	 		mesh_normals [5] = 0;
	 		
	 		mesh_normals [6] = -0x1000;
	 		mesh_normals [7] = 0;
	 		mesh_normals [8] = 0;	 		
	 		
	 		mesh_normals [9] = 0;
	 		mesh_normals [10] = 0;
	 		mesh_normals [11] = 0x1000;
		 	
			// Four groups of four pairs; the first and third groups match, as do the second and
			// fourth.
			mesh = new int[32];
			
			mesh[0] = 0;
	 		mesh[1] = 175;
	 		mesh[2] = 0;
	 		mesh[3] = 220;
	 		mesh[4] = 37;
	 		mesh[5] = 220;
	 		mesh[6] = 37;
	 		mesh[7] = 175;
	 		
	 		mesh[8] = 0;
	 		mesh[9] = 175;
	 		mesh[10] = 0;
	 		mesh[11] = 220;
	 		mesh[12] = 75;
	 		mesh[13] = 220;
	 		mesh[14] = 75;
	 		mesh[15] = 175;
	 		
	 		mesh[16] = 0;
	 		mesh[17] = 175;
	 		mesh[18] = 0;
	 		mesh[19] = 220;
	 		mesh[20] = 37;
	 		mesh[21] = 220;
	 		mesh[22] = 37;
	 		mesh[23] = 175;
	 		
	 		mesh[24] = 0;
	 		mesh[25] = 175;
	 		mesh[26] = 0;
	 		mesh[27] = 220;
	 		mesh[28] = 75;
	 		mesh[29] = 220;
	 		mesh[30] = 75;
	 		mesh[31] = 175;
	 		
	 		color = new int[4];
	 		color[0] = 0xffaaaa;
	 		color[1] = 0xffaaaa;
	 		color[2] = 0xffaaaa;
	 		color[3] = 0xffaaaa;
	 		
	 		netFormat = 0x04000100;
	 		
	 		// 48 vertices: two side sections of 24 values each at x = 120 and x = -120, then 48
	 		// values for the back section at z = 90 and 84.
	 		netVerts = new int[144];
	 		
	 		netVerts[0] = 120;
	 		netVerts[1] = 0;
	 		netVerts[2] = 90;
	 		netVerts[3] = 120;
	 		netVerts[4] = 0;
	 		netVerts[5] = 0;
	 		netVerts[6] = 120;
	 		netVerts[7] = 6;
	 		netVerts[8] = 0;
	 		netVerts[9] = 120;
	 		netVerts[10] = 6;
	 		netVerts[11] = 90;
	 		netVerts[12] = 120;
	 		netVerts[13] = 6;
	 		netVerts[14] = 90;
	 		netVerts[15] = 120;
	 		netVerts[16] = 6;
	 		netVerts[17] = 0;
	 		netVerts[18] = 114;
	 		netVerts[19] = 6;
	 		netVerts[20] = 0;
	 		netVerts[21] = 114;
	 		netVerts[22] = 6;
	 		netVerts[23] = 90;
	 		
	 		// Copies the first four vertices with x moved in by 6.
	 		for(int i = 24; i < 36; i++)
	 		{
	 			netVerts[i] = netVerts[i - 24];
	 			if(i % 3 == 0)
	 			{
	 				netVerts[i] -= 6;
	 			}
	 		}
	 		
	 		// Copies vertices four to seven with y set to 0.
	 		for(int i = 36; i < 48; i++)
	 		{
	 			netVerts[i] = netVerts[i - 24];
	 			if(i % 3 == 1)
	 			{
	 				netVerts[i] = 0;
	 			}
	 		}
	 		
	 		// other post: mirrored on x
	 		for(int i = 48; i < 96; i++)
	 		{
	 			netVerts[i] = netVerts[i - 48];
	 			if(i % 3 == 0)
	 			{
	 				netVerts[i] = -netVerts[i];
	 			}
	 		}
	 		
	 		netVerts[96] = -120;
	 		netVerts[97] = 0;
	 		netVerts[98] = 90;
	 		netVerts[99] = 120;
	 		netVerts[100] = 0;
	 		netVerts[101] = 90;
	 		netVerts[102] = 120;
	 		netVerts[103] = 6;
	 		netVerts[104] = 90;
	 		netVerts[105] = -120;
	 		netVerts[106] = 6;
	 		netVerts[107] = 90;
	 		netVerts[108] = -120;
	 		netVerts[109] = 6;
	 		netVerts[110] = 90;
	 		netVerts[111] = 120;
	 		netVerts[112] = 6;
	 		netVerts[113] = 90;
	 		netVerts[114] = 120;
	 		netVerts[115] = 6;
	 		netVerts[116] = 84;
	 		netVerts[117] = -120;
	 		netVerts[118] = 6;
	 		netVerts[119] = 84;
	 		
	 		// Copies vertices 32 to 35 with z lowered by 6.
	 		for(int i = 120; i < 132; i++)
	 		{
	 			netVerts[i] = netVerts[i - 24];
	 			if(i % 3 == 2)
	 			{
	 				netVerts[i] = netVerts[i] - 6;
	 			}
	 		}
	 		
	 		// Copies vertices 36 to 39 with y set to 0.
	 		for(int i = 132; i < 144; i++)
	 		{
	 			netVerts[i] = netVerts[i - 24];
	 			if(i % 3 == 1)
	 			{
	 				netVerts[i] = 0;
	 			}
	 		}
	 		
	 		// Mirrored before both sets get the 960 offset, the same order as for the goal frame.
	 		netVertsOpposite = new int[144];
	 		for(int i = 0; i < 144; i++)
	 		{
	 			netVertsOpposite[i] = netVerts[i];
	 			if(i % 3 == 1)
	 			{
	 				netVertsOpposite[i] = -netVertsOpposite[i];
	 			}
	 		}
	 		
	 		for(int i = 0; i < 144; i++)
	 		{
	 			if(i % 3 == 1)
	 			{
	 				netVertsOpposite[i] -= 960;
	 				netVerts[i] += 960;
	 			}
	 		}
	 		
	 		netCoords = new int[0];
	 		
	 		netNormals = new int[36];
	 		
	 		netNormals[0] = 0x1000;
	 		netNormals[1] = 0;
	 		netNormals[2] = 0;
	 		netNormals[3] = 0;
	 		netNormals[4] = 0x1000;
	 		netNormals[5] = 0;
	 		netNormals[6] = -0x1000;
	 		netNormals[7] = 0;
	 		netNormals[8] = 0;
	 		netNormals[9] = 0;
	 		netNormals[10] = -0x1000;
	 		netNormals[11] = 0;
	 		netNormals[12] = 0x1000;
	 		netNormals[13] = 0;
	 		netNormals[14] = 0;
	 		netNormals[15] = 0;
	 		netNormals[16] = 0x1000;
	 		netNormals[17] = 0;
	 		netNormals[18] = -0x1000;
	 		netNormals[19] = 0;
	 		netNormals[20] = 0;
	 		netNormals[21] = 0;
	 		netNormals[22] = -0x1000;
	 		netNormals[23] = 0;
	 		
	 		netColors = new int[12];
	 		
	 		netColors[0] = 0xffffff;
	 		netColors[1] = 0xffffff;
	 		netColors[2] = 0xffffff;
	 		netColors[3] = 0xffffff;
	 		netColors[4] = 0xffffff;
	 		netColors[5] = 0xffffff;
	 		netColors[6] = 0xffffff;
	 		netColors[7] = 0xffffff;
	 		netColors[8] = 0xffffff;
	 		netColors[9] = 0xffffff;
	 		netColors[10] = 0xffffff;
	 		netColors[11] = 0xffffff;
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadGoal = "+e);
    	}
    }  

	private static void loadLines()
	{
		byte[] bLines = new byte[3246];
		
		try
    	{
    	    byte[] linesData = loadBytes("/lines.mbac", 3246);
    		figure_lines = new Figure(linesData);
    		figure_lines.setTexture(tex_composite);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadlines "+et);
    	}
	}
	
	private static void loadDirt()
	{
		byte[] bDirt = new byte[1588];		
		
		try
    	{
    	    byte[] dirtData = loadBytes("/gravel.mbac", 1588);
    		figure_dirt = new Figure(dirtData);
    		figure_dirt.setTexture(tex_composite);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in load dirt");
    	}
	}
	
    private static void loadBall()
    {
    	byte[] bBall = new byte[1020];
    	
    	try
    	{		
    		byte[] ballData = loadBytes("/ball.mbac", 1020);
    		ballFig = new Figure(ballData);
    		ballFig.setTexture(tex_composite);
    		
    		br2 = new AffineTrans();
    		// The centre (0, 0) passed here is replaced by setCenter below; the perspective
    		// matches vect2, so the ball and scene use the same projection.
    		vii = new FigureLayout(br2,512,512,0,0);
    		vii.setPerspective(1,0x1000,512);
    		vii.setCenter(0x58,0x6e);
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadBall");
    	}
    }
 
    private static void loadCrowd()
    {
    	byte[] bCrowd = new byte[2974];
    	
    	try
    	{    
    		byte[] crowdData = loadBytes("/crowd.mbac", 2974);
    		crowdfig = new Figure(crowdData);
    		crowdfig.setTexture(tex_composite);
    		
    		crowdTrans = new AffineTrans();
    	}
    	catch(Exception et)
    	{
    		System.out.println("error in loadCrowd");
    	}
    }
        
    private static void loadMarkers()
    {
    	try
    	{
    		markerParams = null;
    		markerOffset = null;
    		
    		// Index order in each row is clockwise in 45 degree steps: 0 up, 2 right, 4 down, 6
    		// left.
    		markerParams = new int[]{32,32,0,0,0,16,16,0};
    		markerOffset = new int[]{0,0,0};
    		
    		// A missing image stops the rest of the loading; the images loaded before it stay set.
    		players[0][0] = Image.createImage("/markredup.png");  
    		players[0][1] = Image.createImage("/markredupright.png");
    		players[0][2] = Image.createImage("/markredright.png");
    		players[0][3] = Image.createImage("/markreddownright.png");
    		players[0][4] = Image.createImage("/markreddown.png");
    		players[0][5] = Image.createImage("/markreddownleft.png");
    		players[0][6] = Image.createImage("/markredleft.png");
    		players[0][7] = Image.createImage("/markredupleft.png");
    		
    		players[1][0] = Image.createImage("/markyelup.png");  
    		players[1][1] = Image.createImage("/markyelupright.png");
    		players[1][2] = Image.createImage("/markyelright.png");
    		players[1][3] = Image.createImage("/markyeldownright.png");
    		players[1][4] = Image.createImage("/markyeldown.png");
    		players[1][5] = Image.createImage("/markyeldownleft.png");
    		players[1][6] = Image.createImage("/markyelleft.png");
    		players[1][7] = Image.createImage("/markyelupleft.png");
    		
    		players[2][0] = Image.createImage("/markblueup.png");  
    		players[2][1] = Image.createImage("/markblueupright.png");
    		players[2][2] = Image.createImage("/markblueright.png");
    		players[2][3] = Image.createImage("/markbluedownright.png");
    		players[2][4] = Image.createImage("/markbluedown.png");
    		players[2][5] = Image.createImage("/markbluedownleft.png");
    		players[2][6] = Image.createImage("/markblueleft.png");
    		players[2][7] = Image.createImage("/markblueupleft.png");
    	}
    	catch(Exception e)
    	{
    		System.out.println("error in loadMarkers");
    	}
    }
    
    private static void reloadPitchTexture(int spot)
	{
    	// Drops the old texture and collects before allocating the 66108-byte buffer, so the two
    	// never need to fit in memory together.
    	tex_pitch = null;
    	System.gc();
    	
    	// These reads sit outside the try, so their exceptions reach the caller.
    	byte[] pitchLive = loadBytes("/pitch.bmp", 66108);
    	byte[] pitchBar = loadBytes("/pitchwet.bin", 512);

	    try
	    {
		    // Only spot 1 changes the data; any other value rebuilds the texture from the
		    // unchanged file.
		    switch(spot)
		    {
			    case 1:
			    	// replace the palette after the 54-byte bitmap header
			    	System.arraycopy(pitchBar, 0, pitchLive, 54, 512);
			    	break;
			    
			    default:
			    	break;
		    }
	   
		    tex_pitch = new Texture(pitchLive, true);
	    	// Requires loadPitch to have set figure_pitch first.
	    	figure_pitch.setTexture(tex_pitch);
	    
		    pitchLive = null;
		    pitchBar = null;
		    System.gc();
	    }
	    catch(Exception e){}
    }
 
}
