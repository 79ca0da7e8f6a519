/*
 * Holds a grid of tile numbers read from a map resource and draws the part under a scrolling view
 * over a background image. The constructor loads the tile sheet, background and grid, and starts
 * the view near the map's right edge. setView moves the view and snaps tileOrigin to a tile edge,
 * and paint uses that as its first column and row. tileAt and clearTile offset screen points by
 * viewPos, so they follow the latest setView.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Uses 16x16 pixel tiles.
public final class TileMap
{
	
	public Sprite tileSet;
	/**
	 * Indexed [column][row]; values 2 to 18 are drawn and 1 marks a cleared cell.
	 */
	public byte tiles[][];
	public int[] screenSize;
	public int[] viewPos;
	public int[] mapPixelSize;
	public int[] tileOrigin;
	public int[] mapCells;
	public Image background;
	public StageScreen game;
	public int frame;

	public TileMap(String mapFile, String tileFile, String bgFile, StageScreen game)
	{
		this.screenSize = new int[2];
		this.viewPos = new int[2];
		this.tileOrigin = new int[2];
		this.mapPixelSize = new int[2];
		this.mapCells = new int[2];
		tileSet = new Sprite(tileFile,16,16);
		screenSize[0] = 240;
		screenSize[1] = 320;
		try {
			background = Image.createImage(bgFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadMap(mapFile);
		mapPixelSize[0] = mapCells[0] * tileSet.frameWidth;
		mapPixelSize[1] = mapCells[1] * tileSet.frameHeight;
		// The view starts 2 pixels short of the right edge, at y 0: a 100-column map gives 1600 -
		// 240 - 2 = 1358. tileOrigin gets the same unsnapped value, and paint divides it by 16.
		viewPos[0] = mapPixelSize[0] - screenSize[0] - 2;
		tileOrigin[0] = mapPixelSize[0] - screenSize[0] - 2;
		this.game = game;
	}

	public final void loadMap(String mapFile)
	{
		try {
			// Create Stream.
			InputStream is = getClass().getResourceAsStream(mapFile);
			DataInputStream dis = new DataInputStream(is);
			// Read header information: height first, then width.
			int mapHeight = dis.readByte();
			int mapWidth = dis.readByte();
			mapCells[0] = mapWidth;
			mapCells[1] = mapHeight;
			tiles = new byte[mapWidth][mapHeight];
			// Read maps cells, columns stored from last to first.
			for(int i = mapWidth - 1; i >= 0; i--){
				for(int j = 0; j < mapHeight; j++){
					tiles[i][j] = dis.readByte();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void release()
	{
		tiles = null;
		mapCells = null;
		tileOrigin = null;
		tileSet = null;
		screenSize = null;
		viewPos = null;
		mapPixelSize = null;
		background = null;
	}

	public final void paint(Graphics g)
	{
		frame++;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		int x = tileOrigin[0] / this.tileSet.frameWidth;
		int y = tileOrigin[1] / this.tileSet.frameHeight;
		// Pixel offset inside the first tile, kept in 0 to 15 for negative views: -5 gives 11.
		int xi = (viewPos[0] % this.tileSet.frameWidth + this.tileSet.frameWidth) % this.tileSet.frameWidth;
		int yi = (viewPos[1] % this.tileSet.frameHeight + this.tileSet.frameHeight) % this.tileSet.frameHeight;
		int i,j;
		byte t;
		// Draws 16 columns and 21 rows, one more than fits each way, to cover partly shown edge
		// tiles.
		for(i = 0; i < screenSize[0] / this.tileSet.frameWidth + 1; i++){
			for(j = 0; j < screenSize[1] / this.tileSet.frameHeight + 1; j++){
				if(x+i >= 0 && y+j >= 0 &&
						x+i < mapCells[0] && y+j < mapCells[1])
					t = tiles[x+i][y+j];
				else t = -1;
				if(t > 1 && t < 19)
					tileSet.drawFrame(g,t-1,-xi+i*this.tileSet.frameWidth, -yi+j*this.tileSet.frameHeight);
				else if (t >= 19) tiles[x+i][y+j] = 1;
				if(t == 15 && frame%10 == 0) game.spawnEffect(4,-xi+i*this.tileSet.frameWidth+16,-yi+j*this.tileSet.frameHeight);
			}
		}
	}

	public final void setView(int[] viewPos)
	{
		if(this.viewPos[0] == viewPos[0] && this.viewPos[1] == viewPos[1]) return;
		this.viewPos[0] = viewPos[0];
		this.viewPos[1] = viewPos[1];
		int i = this.viewPos[0] / this.tileSet.frameWidth;
		// Division truncates toward zero, so negative positions between tile edges step one tile
		// lower: -5 gives origin -16, -16 stays -16.
		if(this.viewPos[0] % this.tileSet.frameWidth < 0) i--;
		int j = this.viewPos[1] / this.tileSet.frameHeight;
		if(this.viewPos[1] % this.tileSet.frameHeight < 0) j--;
		this.tileOrigin[0] = i * this.tileSet.frameWidth;
		this.tileOrigin[1] = j * this.tileSet.frameHeight;
	}

	/**
	 * x and y are screen-relative. Returns -1 outside the map.
	 */
	public final int tileAt(int x, int y)
	{
		if(viewPos[0]+x >= 0 && viewPos[1]+y >= 0 && viewPos[0]+x < mapPixelSize[0] && viewPos[1]+y < mapPixelSize[1]){
			return tiles[(viewPos[0]+x)/16][(viewPos[1]+y)/16];
		}
		return -1;
	}
	
	public final void clearTile(int x, int y)
	{
		// No bounds check, so callers must pass a point inside the map.
		tiles[(viewPos[0]+x)/16][(viewPos[1]+y)/16] = 1;
	}
}
